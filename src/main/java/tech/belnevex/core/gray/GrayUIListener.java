package tech.belnevex.core.gray;

import com.alibaba.fastjson.JSONObject;

/**
 * 自定义灰度发布界面
 */
public interface GrayUIListener {
    /**
     * json holds title, content, isAlert, isForce and buttons ({key: ok|cancel, value: text});
     * the chosen button is reported through callBack.
     */
    void showDialog(JSONObject json, GrayBtnClickCallBack callBack);

    /**
     * Download progress of the release, 0 to 100.
     */
    void showProgress(int percent);

    interface GrayBtnClickCallBack {
        void onOkClick(boolean isDownload);

        void onCancelClick(boolean isDownload);
    }
}
