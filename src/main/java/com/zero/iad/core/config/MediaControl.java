/*
 * Fetches the media config from the server and stores its parts in AdSpUtil under fixed keys,
 * which the other static methods read back. isConfigExpired compares the saved success time with
 * the saved interval to tell callers when to request again. isSensitiveContent matches text
 * against the saved keyword list. Nothing is held in memory between calls; AdSpUtil is the only
 * shared state.
 */
package com.zero.iad.core.config;

import android.os.Build;
import android.text.TextUtils;

import com.zero.iad.core.bean.MediaConfig;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.http.callback.ParsedResponseListener;
import com.zero.iad.core.http.request.MediaConfigRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.AdSpUtil;

public class MediaControl {
    private static final String TAG = "MediaControl";

    /**
     * Requests the media config and stores the ad switches and the brand's sensitive keywords.
     */
    public static void requestMediaConfig() {
        AdLogger.L().d(TAG, "mediaConfigRequest() be called");
        // requestMediaConfig returns nothing, so the keys this listener stores are its only
        // result.
        MediaConfigRequest request = new MediaConfigRequest()
                .setListener(new ParsedResponseListener<MediaConfig>() {
                    @Override
                    protected void onRequestError(TAdError errorMessage) {
                        AdLogger.L().e(TAG, errorMessage.getErrorMessage());
                    }

                    @Override
                    protected void onParsedSuccess(int status, MediaConfig mediaConfig, RequestBase requestBase, String json) {
                        if (mediaConfig != null) {
                            AdLogger.L().d(TAG, "MediaConfig is+" + mediaConfig.toString());
                            // Only a suc of 1 refreshes config_last_time, so after failed
                            // responses isConfigExpired keeps returning true.
                            if (mediaConfig.getSuc() == 1) {
                                AdSpUtil.R().putLong("config_last_time", System.currentTimeMillis());

                                AdSpUtil.R().putInt("ad_flag", mediaConfig.getAdFlag());
                                // isConfigExpired reads this value as minutes: a stored 30 gives
                                // an interval of 1,800,000 ms.
                                AdSpUtil.R().putLong("config_update_time", mediaConfig.getConfigUpdateTime());

                            }
                            // The switches and keywords below are saved whatever suc says, as long
                            // as data is present.
                            if (mediaConfig.getData() != null) {
                                if (mediaConfig.getData().getAd_config() != null) {
                                    AdSpUtil.R().putInt("fan", mediaConfig.getData().getAd_config().getFan());
                                    AdSpUtil.R().putInt("admob", mediaConfig.getData().getAd_config().getAdmob());
                                    AdSpUtil.R().putInt("self", mediaConfig.getData().getAd_config().getSelf());
                                }
                                if (mediaConfig.getData().getMsg() != null) {
                                    // The first entry with a non-empty text for the device's brand
                                    // wins and ends the loop. An entry's other text is stored
                                    // without breaking, so a later other text overwrites it and a
                                    // later brand match replaces it. If no entry yields any text,
                                    // keywords keeps its earlier value.
                                    for (int i = 0; i < mediaConfig.getData().getMsg().size(); i++) {
                                        MediaConfig.AdMsg msg = mediaConfig.getData().getMsg().get(i);
                                        if (null != msg) {
                                            // Build.BRAND is lowercased and trimmed before the
                                            // contains test, so a brand of "Infinix " matches
                                            // "infinix". The brands are tried in order: itel, then
                                            // infinix, then tecno.
                                            if (!TextUtils.isEmpty(msg.getItel()) && Build.BRAND.toLowerCase().trim().contains("itel")) {
                                                AdSpUtil.R().putString("keywords", msg.getItel());
                                                break;
                                            } else if (!TextUtils.isEmpty(msg.getInfinix()) && Build.BRAND.toLowerCase().trim().contains("infinix")) {
                                                AdSpUtil.R().putString("keywords", msg.getInfinix());
                                                break;
                                            } else if (!TextUtils.isEmpty(msg.getTecno()) && Build.BRAND.toLowerCase().trim().contains("tecno")) {
                                                AdSpUtil.R().putString("keywords", msg.getTecno());
                                                break;
                                            } else if (!TextUtils.isEmpty(msg.getOther())) {
                                                AdSpUtil.R().putString("keywords", msg.getOther());
                                            }
                                        }
                                    }
                                }
                            }
                        }


                    }

                });

        // Properties must be in place before netRequestPreExecute is called.
        request.setProperties(request.buildDefaultProperties());
        request.netRequestPreExecute();
    }

    /**
     * Whether the config update interval (in minutes, default 60) has passed since the last successful config request.
     */
    public static boolean isConfigExpired() {
        // With the default of 60 the interval is 3,600,000 ms. Before any successful request
        // config_last_time reads 0, so the elapsed time equals the current epoch time and the
        // method returns true.
        long spaceTime = AdSpUtil.R().getLong("config_update_time", 60) * 60 * 1000;
        if ((System.currentTimeMillis() - AdSpUtil.R().getLong("config_last_time", 0)) > spaceTime) {
            return true;
        }
        return false;
    }

    /**
     * 检查内容是否存在敏感词
     *
     * @return true：匹配，敏感内容  false：没有匹配，不是敏感词
     */
    public static boolean isSensitiveContent(String cpt) {
        // Null or empty text is never treated as sensitive.
        if ((!TextUtils.isEmpty(cpt))) {
            String keywords = AdSpUtil.R().getString("keywords", "");
            AdLogger.L().d(TAG, "Sensitive keywords is:=" + keywords);
            if (keywords.length() > 0) {
                // Keywords are comma separated; blank entries are skipped, and matching is a
                // case-insensitive substring test on trimmed text. Example: keywords "Bet, casino"
                // and text "Online CASINO" give "casino" inside "online casino", so the method
                // returns true.
                String[] sensitiveArray = keywords.split(",");
                for (String word : sensitiveArray) {
                    if (!TextUtils.isEmpty(word.trim()) && cpt.toLowerCase().trim().contains(word.toLowerCase().trim())) {
                        AdLogger.L().e(TAG, "is sensitive ,word is: " + word);
                        AdLogger.L().e(TAG, "is sensitive ,content is: " + cpt);
                        return true;
                    }
                }
            }
            AdLogger.L().d(TAG, "sensitive check is pass");
        }
        return false;
    }


}
