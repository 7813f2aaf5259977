/*
 * Holds the reply of the link-parsing request: data carries the video url, the cover img and the
 * pics list. The image-list page treats a null data or an empty pics list as failure.
 */
package com.elviza.bean;

import java.util.List;

/**
 * 去水印解析接口返回的数据
 * {"code":200,"msg":"...","data":{"title":"...","url":"视频地址","img":"封面地址","pics":["图集图片地址",...]}}
 */
public class CleanWaterDataBeanBeiYong {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;//无水印视频
        private String img;//封面
        /**
         * Read as a list of image addresses, shown in pager order and saved in that order.
         */
        private List<String> pics;//图集

        public String getUrl() {
            return url;
        }

        public String getImg() {
            return img;
        }

        public List<String> getPics() {
            return pics;
        }
    }
}
