/*
 * Holds one block of article body content and maps its type to one of four layouts.
 */
package cn.prironor.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class NewsContentBean implements MultiItemEntity {

    public String type;
    public String value;
    public String link_url;

    /**
     * Kept between calls, so an unrecognised type returns the value from the previous call, or 0
     * if there was none.
     */
    private int uiType = 0;

    @Override
    public int getItemType() {
        // 视频、网页、音频共用同一种布局
        switch (type) {
            case "text":
                uiType = 0;
                break;
            case "image":
                uiType = 1;
                break;
            case "video":
            case "iframe":
            case "audio":
                uiType = 2;
                break;
            case "player":
                uiType = 3;
                break;
        }
        return uiType;
    }
}
