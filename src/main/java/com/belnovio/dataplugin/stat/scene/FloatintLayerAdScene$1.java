package com.belnovio.dataplugin.stat.scene;

import android.app.Activity;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.adpartner.AdImageBean;
import com.belnovio.dataplugin.stat.AdFloatingLayer;

import java.util.ArrayList;

/**
 * Background task that loads floating-layer ads for one screen and hands each screen position its
 * own list.
 */
class FloatintLayerAdScene$1 implements Runnable
{
    final FloatintLayerAdScene scene;
    final Activity context;
    final String className;
    final String id;

    FloatintLayerAdScene$1(FloatintLayerAdScene scene, Activity context, String className, String id)
    {
        this.scene = scene;
        this.context = context;
        this.className = className;
        this.id = id;
    }

    @Override
    public void run()
    {
        // Exits only when the context is missing and the class name is also empty.
        if (context == null && Utility.stringIsEmpty(className))
            return;
        // The two excluded market channels never get floating ads.
        if ("Market_PanasonicMagicMirror".equals(BaseSetting.getMarketChannel()) || "Market_PanasonicMagicMirror_V2".equals(BaseSetting.getMarketChannel()))
            return;
        String url = scene.getUrl(className, id);
        if (!Utility.stringIsEmpty(url))
        {
            // Cache entries are keyed by the URL's hash, with 3600 as the age limit.
            String str = CacheManager.getCacheDataForUrl(String.valueOf(url.hashCode()), CacheManager.CacheDataType.WebVideoData, true, 3600);
            // Fetch from the network only when the cache holds no ad data
            if (Utility.checkWebCacheStringIsEmpty(str) || !str.contains("ads"))
            {
                // Only a non-empty response is cached, so a failed request is retried next time.
                str = HttpRequest.httpRequestString(url);
                if (!Utility.stringIsEmpty(str))
                    CacheManager.saveCacheDataForUrl(String.valueOf(url.hashCode()), str, CacheManager.CacheDataType.WebVideoData);
            }
            // Nothing is shown when parsing yields no ads.
            ArrayList ads = AdImageBean.parserAdString(str);
            if (ads == null || ads.size() <= 0)
                return;
            ArrayList leftTopAdList = new ArrayList();
            ArrayList topAdList = new ArrayList();
            ArrayList rightTopAdList = new ArrayList();
            ArrayList leftBottomAdList = new ArrayList();
            ArrayList bottomAdList = new ArrayList();
            ArrayList rightBottomAdList = new ArrayList();
            for (int i = 0; i < ads.size(); i++)
            {
                AdImageBean bean = (AdImageBean)ads.get(i);
                if (bean != null)
                {
                    String pos = bean.mAdPos;
                    if (!Utility.stringIsEmpty(pos))
                    {
                        int weight = bean.mWeight;
                        // Each ad goes to the first position that matches, so the order of these
                        // checks decides ties.
                        if (AdFloatingLayer.checkTopAd(pos))
                        {
                            topAdList.add(bean);
                            continue;
                        }
                        if (AdFloatingLayer.checkBottomAd(pos))
                        {
                            bottomAdList.add(bean);
                            continue;
                        }
                        if (AdFloatingLayer.checkLeftTopAd(pos))
                        {
                            leftTopAdList.add(bean);
                            continue;
                        }
                        if (AdFloatingLayer.checkLeftBottomAd(pos))
                        {
                            leftBottomAdList.add(bean);
                            continue;
                        }
                        if (AdFloatingLayer.checkRightTopAd(pos))
                        {
                            rightTopAdList.add(bean);
                            continue;
                        }
                        if (AdFloatingLayer.checkRightBottomAd(pos))
                            rightBottomAdList.add(bean);
                    }
                }
            }
            // Only positions that received ads get a layer shown.
            if (leftTopAdList.size() > 0)
                scene.callShowDiffPosAd(context, leftTopAdList, "leftTopLayer");
            if (topAdList.size() > 0)
                scene.callShowDiffPosAd(context, topAdList, "topAdFloatingLayer");
            if (rightTopAdList.size() > 0)
                scene.callShowDiffPosAd(context, rightTopAdList, "rightTopLayer");
            if (leftBottomAdList.size() > 0)
                scene.callShowDiffPosAd(context, leftBottomAdList, "leftBottomLayer");
            if (bottomAdList.size() > 0)
                scene.callShowDiffPosAd(context, bottomAdList, "bottomAdFloatingLayer");
            if (rightBottomAdList.size() > 0)
                scene.callShowDiffPosAd(context, rightBottomAdList, "rightBottomLayer");
        }
    }
}
