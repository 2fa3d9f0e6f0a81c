/*
 * Adapts the search ad engine in the normal package to the public SearchAd interface by
 * delegation. Requests go straight through to the wrapped engine. Results come back through
 * SearchAdListenerWrapper, which wraps each engine response in a SearcheResponseWrapper before
 * handing the list to the caller's listener. Binding proxies supplied by the caller travel the
 * other way, wrapped in BindDataProxyWrapper so the engine can call them. Each nested wrapper
 * checks its target for null and then does nothing or returns a default.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchAdImpl implements SearchAd {
    /**
     * Engine created in the constructor and used for this object's whole life; getOrigin exposes
     * it to callers.
     */
    private com.zendalia.ssp.sdk.normal.SearchAd mSearchAd;

    /**
     * Builds the engine at once from the activity, media id and position id, so each SearchAdImpl
     * owns exactly one engine.
     */
    public SearchAdImpl(Activity activity, String mediaId, String postionId) {
        mSearchAd = new com.zendalia.ssp.sdk.normal.SearchAd(activity, mediaId, postionId);
    }

    @Override
    public void requestAd(SearchAdListener listener) {
        // The caller's listener is wrapped so that the engine's callbacks, which carry engine
        // response types, reach it as public SearchAd.SearcheResponse objects. A null listener is
        // wrapped too, and its callbacks are then dropped.
        mSearchAd.requestAd(new SearchAdListenerWrapper(listener));
    }

    @Override
    public void free() {
        LogUtils.d("SearchAdImpl.free");
        mSearchAd.free();
    }

    @Override
    public void setSessionId(String session) {
        mSearchAd.setSessionId(session);
    }

    @Override
    public void setExtend(Map<String, Object> extend) {
        mSearchAd.setExtend(extend);
    }

    @Override
    public Object getOrigin() {
        // Returns the engine object itself, typed as Object, so callers can reach it directly.
        return mSearchAd;
    }

    /**
     * Bridges engine callbacks to the public listener, holding no state other than the target
     * listener.
     */
    static class SearchAdListenerWrapper implements com.zendalia.ssp.sdk.listener.SearchAdListener {
        private SearchAdListener mSearchAdListener;

        SearchAdListenerWrapper(SearchAdListener searchAdListener) {
            mSearchAdListener = searchAdListener;
        }

        @Override
        public void onAdReach(List<com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse> responses) {
            if (null != mSearchAdListener) {
                List<SearchAd.SearcheResponse> responseList = null;
                if (null != responses) {
                    responseList = new ArrayList<>(responses.size());
                    for (com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse response : responses) {
                        // Logs title/subtitle for non-null entries and an empty suffix for null
                        // ones, so logging never dereferences a null response.
                        LogUtils.d("SearchAdListenerWrapper.onAdReach: transform " + (response != null ? response.getTitle() + "/" + response.getSubTitle() : ""));
                        responseList.add(new SearcheResponseWrapper(response));
                    }
                }
                mSearchAdListener.onAdReach(responseList);
            }
        }

        @Override
        public void onAdError(String arg0, int arg1) {
            if (null != mSearchAdListener) {
                LogUtils.d("SearchAdListenerWrapper.onAdError " + arg0 + ", " + arg1);
                mSearchAdListener.onAdError(arg0, arg1);
            }
        }
    }

    /**
     * Presents one engine response as the public SearcheResponse. If the engine response is null,
     * each getter returns null, 0 or false and each action does nothing.
     */
    private static class SearcheResponseWrapper implements SearchAd.SearcheResponse {
        private com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse mSearcheResponse;

        private SearcheResponseWrapper(com.zendalia.ssp.sdk.normal.SearchAd.SearcheResponse response) {
            this.mSearcheResponse = response;
        }

        @Override
        public void bindingTitle(int arg0) {
            if (null != mSearcheResponse) {
                LogUtils.d("SearcheResponseWrapper.bindingTitle " + arg0);
                mSearcheResponse.bindingTitle(arg0);
            }
        }

        @Override
        public void bindingSub_title(int arg0) {
            if (null != mSearcheResponse) {
                LogUtils.d("SearcheResponseWrapper.bindingSub_title " + arg0);
                mSearcheResponse.bindingSub_title(arg0);
            }
        }

        @Override
        public void bindingSource(int arg0) {
            if (null != mSearcheResponse) {
                mSearcheResponse.bindingSource(arg0);
            }
        }

        @Override
        public void bindingImgUrl(int... arg0) {
            if (null != mSearcheResponse) {
                mSearcheResponse.bindingImgUrl(arg0);
            }
        }

        @Override
        public String getTitle() {
            if (null != mSearcheResponse) {
                return mSearcheResponse.getTitle();
            }
            return null;
        }

        @Override
        public String getSubTitle() {
            if (null != mSearcheResponse) {
                return mSearcheResponse.getSubTitle();
            }
            return null;
        }

        @Override
        public String getSource() {
            if (null != mSearcheResponse) {
                return mSearcheResponse.getSource();
            }
            return null;
        }

        @Override
        public int getType() {
            if (null != mSearcheResponse) {
                return mSearcheResponse.getType();
            }
            // The 0 returned when there is no engine response matches none of the IMAGS,
            // SMALL_IMAG or BIG_IMAG constants.
            return 0;
        }

        @Override
        public int getW() {
            if (null != mSearcheResponse) {
                return mSearcheResponse.getW();
            }
            return 0;
        }

        @Override
        public int getH() {
            if (null != mSearcheResponse) {
                return mSearcheResponse.getH();
            }
            return 0;
        }

        @Override
        public String getDownloadAppName() {
            if (null != mSearcheResponse) {
                return mSearcheResponse.getDownloadAppName();
            }
            return null;
        }

        @Override
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> proxy) {
            if (null != mSearcheResponse) {
                mSearcheResponse.setImagsBindDataProxy(new BindDataProxyWrapper(proxy));
            }
        }

        @Override
        public void setTitlBindDataProxy(BindDataProxy<View, String> proxy) {
            if (null != mSearcheResponse) {
                mSearcheResponse.setTitlBindDataProxy(new BindDataProxyWrapper(proxy));
            }
        }

        @Override
        public void recordImpression(View view) {
            if (null != mSearcheResponse) {
                mSearcheResponse.recordImpression(view);
            }
        }

        @Override
        public void handleClick(View view) {
            if (null != mSearcheResponse) {
                mSearcheResponse.handleClick(view);
            }
        }

        @Override
        public void downloadClick(View view) {
            if (null != mSearcheResponse) {
                mSearcheResponse.downloadClick(view);
            }
        }

        @Override
        public void closeClick(View view, int position, String adId) {
            if (null != mSearcheResponse) {
                mSearcheResponse.closeClick(view, position, adId);
            }
        }

        @Override
        public boolean isDownloadApp() {
            if (null != mSearcheResponse) {
                return mSearcheResponse.isDownloadApp();
            }
            // With no engine response, the ad is reported as not being a download app.
            return false;
        }

        @Override
        public void loadImage(View view, String url) {
            if (null != mSearcheResponse) {
                mSearcheResponse.loadImage(view, url);
            }
        }
    }

    /**
     * Lets the engine call a public BindDataProxy. Because of the raw types, the argument and the
     * result pass through as Object, and a null proxy yields null.
     */
    private static class BindDataProxyWrapper implements com.zendalia.ssp.sdk.normal.SearchAd.BindDataProxy {
        private BindDataProxy mBindDataProxy;

        private BindDataProxyWrapper(BindDataProxy proxy) {
            this.mBindDataProxy = proxy;
        }

        @Override
        public Object BindData(Object arg0) {
            if (null != mBindDataProxy) {
                return mBindDataProxy.BindData(arg0);
            }
            return null;
        }
    }
}
