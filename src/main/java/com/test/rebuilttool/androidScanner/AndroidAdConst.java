/*
 * Lookup tables for spotting ad networks in a decoded app: a string tag per network, SDK group
 * names, and smali file paths, relative to a smali root, whose presence marks a network or holds
 * its version. The static methods map a tag to candidate detection paths or version paths and
 * return an empty array for tags they don't handle. getAllAd lists the tags to walk through.
 */
package com.test.rebuilttool.androidScanner;

import java.io.File;

public class AndroidAdConst {
    /**
     * Network tags, matched with equals by the lookup methods below.
     */
    public static String VUNGLE_AD = "vungle";
    public static String ADMOB_AD = "admob";
    public static String FACEBOOK_AD = "facebook";
    public static String FACEBOOK_BID_AD = "facebook_bid";
    public static String UNITY_AD = "unityads";
    public static String ADMOB_NEW_AD = "admob_new";
    public static String APPLOVIN_AD = "applovin";
    public static String MINTEGRAL_AD = "mintegral";
    public static String CHARTBOOST_AD = "chartboost";
    public static String CHARTBOOST_NEW_AD = "chartboost_new";
    public static String ADCOLONY_AD = "adcolony";
    public static String IRONSOURCE_AD = "ironsource";

    /**
     * SDK group names; none equals a network tag, so passing one to the tag lookups yields an
     * empty array.
     */
    public static String MOPUB_NET = "MoPubSDK";
    public static String IronSource_NET = "IronSourceSDK";
    public static String MAX_NET = "MAXSDK";
    public static String MS_NET = "MSSDK";
    public static String UPLTV_NET = "UPSDK";
    public static String OPENUP_NET = "OpenUpSDK";

    /**
     * Relative paths built with File.separator.
     */
    static String msSdk = "com"+File.separator+"ms"+File.separator+"sdk"+File.separator+"BuildConfig.smali";
    /**
     * Points to a package directory rather than a single class file.
     */
    static String msSdk2 = "com"+File.separator+"ms";
    static String upSdk = "com"+File.separator+"up"+File.separator+"ads"+File.separator+"BuildConfig.smali";
    static String openupSdk = "com"+File.separator+"openup"+File.separator+"sdk"+File.separator+"BuildConfig.smali";
    static String mopubSdk = "com"+File.separator+"mopub"+File.separator+"mobileads"+File.separator+"BuildConfig.smali";
    static String mopubSdk513 = "com"+File.separator+"mopub"+File.separator+"mobileads"+File.separator+"RewardedAdData.smali";
    static String mopubSdk513ver = "com"+File.separator+"mopub"+File.separator+"mobileads"+File.separator+"base"+File.separator+"BuildConfig.smali";
    /**
     * Holds the same path as mopubRwSdk.
     */
    static String mopubSdkRwVer = "com"+File.separator+"mopub"+File.separator+"mobileads"+File.separator+"rewarded_video"+File.separator+"BuildConfig.smali";
    static String mopubRwSdk = "com"+File.separator+"mopub"+File.separator+"mobileads"+File.separator+"rewarded_video"+File.separator+"BuildConfig.smali";
    static String ironsourceSdk = "com"+File.separator+"ironsource"+File.separator+"sdk"+File.separator+"mediation"+File.separator+"BuildConfig.smali";
    static String ironsourceSdk2 = "com"+File.separator+"ironsource"+File.separator+"sdk"+File.separator+"mediation";
    static String vungle_ver_path =  "com"+File.separator+"vungle"+File.separator+"warren"+File.separator+"BuildConfig.smali";
    static String vungle_path = replaceFileSe("com/vungle/warren/Vungle.smali");
    static String admob_path = replaceFileSe("com/google/android/gms/ads/reward/RewardedVideoAd.smali");
    static String facebook_path = replaceFileSe("com/facebook/ads/RewardedVideoAd.smali");
    static String facebook_bid_path = replaceFileSe("com/facebook/bidding/FBAdBidRequest.smali");
    static String facebook_ver_path = replaceFileSe("com/facebook/ads/BuildConfig.smali");
    static String chartboost_path = replaceFileSe("com/chartboost/sdk/Chartboost.smali");
    /**
     * Here and in several fields below, the version is read from the same file used to detect the
     * network.
     */
    static String chartboost_ver_path = chartboost_path;
    static String chartboost_new_path = replaceFileSe("com/chartboost/heliumsdk/HeliumSdk.smali");
    static String chartboost_new_ver_path = chartboost_new_path;
    static String unityads_path = replaceFileSe("com/unity3d/ads/BuildConfig.smali");
    static String unityads_ver_path = unityads_path;
    static String applovin_path = replaceFileSe("com/applovin/sdk/AppLovinSdk.smali");
    static String applovin_ver_path = applovin_path;
    static String mintegral_path = replaceFileSe("com/mintegral/msdk/out/MTGConfiguration.smali");
    static String mintegral_ver_path = mintegral_path;
    static String ironsource_path = replaceFileSe("com/ironsource/mediationsdk/IronSource.smali");
    static String ironsource_ver_path = ironsource_path;
    static String ironsource_611_path = replaceFileSe("com/ironsource/adapters/ironsource/IronSourceAdapter.smali");
    static String ironsource_611_ver_path = ironsource_611_path;
    static String adcolony_path = replaceFileSe("com/adcolony/sdk/AdColonyInterstitial.smali");
    /**
     * This network's version comes from a different class than the one used for detection.
     */
    static String adcolony_ver_path = replaceFileSe( "com/adcolony/sdk/n.smali");

    /**
     * Builds a version key from a name, e.g. ABC gives __abc__ver; toLowerCase uses the default
     * locale.
     */
    public static String getVerTagFromNet(String net) {
        return "__" + net.toLowerCase() + "__ver";
    }
    /**
     * Returns the class files whose presence marks the tag's network; for IRONSOURCE_AD there are
     * two candidates, ironsource_611_path first. A null tag throws NullPointerException.
     */
    public static String[] getNetworkPathFromTag(String tag) {
        if (tag.equals(IRONSOURCE_AD)) {
            return new String[]{ironsource_611_path,ironsource_path};
        }else if (tag.equals(ADMOB_AD)){
            return new String[]{admob_path};
        }else if (tag.equals(FACEBOOK_AD)){
            return new String[]{facebook_path };
        }else if (tag.equals(FACEBOOK_BID_AD)){
            return new String[]{facebook_bid_path };
        }else if (tag.equals(CHARTBOOST_AD)){
            return new String[]{chartboost_path };
        }else if (tag.equals(CHARTBOOST_NEW_AD)){
            return new String[]{chartboost_new_path };
        }else if(tag.equals(UNITY_AD)){
            return new String[]{unityads_path};
        } else if(tag.equals(VUNGLE_AD)){
            return new String[]{vungle_path};
        } else if(tag.equals(APPLOVIN_AD)){
            return new String[]{applovin_path};
        } else if(tag.equals(MINTEGRAL_AD)){
            return new String[]{mintegral_path};
        } else if(tag.equals(ADCOLONY_AD)){
            return new String[]{adcolony_path};
        } else {
            // Unmapped tags, ADMOB_NEW_AD among them, get an empty array.
            return new String[0];
        }
    }

    /**
     * Lists 11 tags, each of which getNetworkPathFromTag maps to at least one path; ADMOB_NEW_AD
     * is not included.
     */
    public static String[] getAllAd(){
        return  new String[]{
             VUNGLE_AD ,
             ADMOB_AD ,
             FACEBOOK_AD ,FACEBOOK_BID_AD ,
             ADCOLONY_AD ,
             UNITY_AD ,
             CHARTBOOST_AD ,
             CHARTBOOST_NEW_AD ,
             IRONSOURCE_AD ,
             APPLOVIN_AD ,
             MINTEGRAL_AD
        };
    }


    /**
     * Returns where to read the version for a tag; extra is the detection path that matched and
     * matters only for IRONSOURCE_AD, where a null extra throws. ADMOB_AD and FACEBOOK_BID_AD have
     * no version path and get an empty array.
     */
    public static String[] getVerPathFromTag(String  tag,String extra) {
        if (tag.equals(IRONSOURCE_AD)) {
            // Example: if the adapter file ironsource_611_path was found, its own path is returned
            // for the version; any other extra selects ironsource_ver_path.
            if (extra.equals(ironsource_611_path)){
                return new String[]{ironsource_611_ver_path};
            }else {
                return new String[]{ironsource_ver_path  };
            }
        }else if (tag.equals(FACEBOOK_AD)){
            return new String[]{facebook_ver_path };
        }else if (tag.equals(CHARTBOOST_AD)){
            return new String[]{chartboost_ver_path };
        }else if (tag.equals(CHARTBOOST_NEW_AD)){
            return new String[]{chartboost_new_ver_path };
        }else if(tag.equals(UNITY_AD)){
            return new String[]{unityads_ver_path};
        } else if(tag.equals(VUNGLE_AD)){
            return new String[]{vungle_ver_path};
        }  else if(tag.equals(APPLOVIN_AD)){
            return new String[]{applovin_ver_path};
        } else if(tag.equals(MINTEGRAL_AD)){
            return new String[]{mintegral_ver_path};
        }else if(tag.equals(ADCOLONY_AD)){
            return new String[]{adcolony_ver_path};
        } else {
            return new String[0];
        }
    }
    /**
     * Same mapping without the detection hint; for IRONSOURCE_AD both candidate version files come
     * back, ironsource_611_path first.
     */
    public static String[] getVerPathFromTag(String  tag) {
        if (tag.equals(IRONSOURCE_AD)) {
                return new String[]{ironsource_611_path,ironsource_ver_path};
        }else if (tag.equals(FACEBOOK_AD)){
            return new String[]{facebook_ver_path };
        }else if (tag.equals(CHARTBOOST_AD)){
            return new String[]{chartboost_ver_path };
        }else if (tag.equals(CHARTBOOST_NEW_AD)){
            return new String[]{chartboost_new_ver_path };
        }else if(tag.equals(UNITY_AD)){
            return new String[]{unityads_ver_path};
        } else if(tag.equals(VUNGLE_AD)){
            return new String[]{vungle_ver_path};
        }  else if(tag.equals(APPLOVIN_AD)){
            return new String[]{applovin_ver_path};
        }  else if(tag.equals(MINTEGRAL_AD)){
            return new String[]{mintegral_ver_path};
        }  else if(tag.equals(ADCOLONY_AD)){
            return new String[]{adcolony_ver_path};
        } else {
            return new String[0];
        }
    }

    private static String replaceFileSe(String path) {
        return path. replaceAll("//",File.separator) ;
    }
}
