/*
 * Points the shared record request flow of InputRecordInteractor at the four language-record
 * endpoints for listing, inserting, updating and deleting.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordInteractor;
import com.yz.net.bean.apply.LanguageInfoListBean;
import com.yz.net.config.Urls;

public class InputLanguageInfoInteractor extends InputRecordInteractor<LanguageInfoListBean> {

    public InputLanguageInfoInteractor() {
        // Arguments are positional, so they must follow the parameter order of
        // InputRecordInteractor's constructor; the training and work interactors pass theirs in
        // the same order.
        super(Urls.GET_STUDENT_LAN_LIST, Urls.INSERT_STUDENT_LAN,
                Urls.UPDATE_STUDENT_LAN, Urls.DEL_STUDENT_LAN);
    }
}
