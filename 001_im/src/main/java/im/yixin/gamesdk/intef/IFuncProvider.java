/*
 * Declares the shared services that SDK code obtains from one provider: the global context, the
 * account notifier, request signing, request headers, response conversion and the store of meta
 * values.
 */
package im.yixin.gamesdk.intef;

import android.content.Context;

import im.yixin.gamesdk.adapter.HeaderAdapter;
import im.yixin.gamesdk.adapter.SignAdapter;
import im.yixin.gamesdk.http.HttpRespConverter;
import im.yixin.gamesdk.impl.AccountNotifier;
import im.yixin.gamesdk.storage.MetaInfoStore;

public interface IFuncProvider {

    /**
     * 提供全局的上下文
     * @return
     */
    Context provideContext();

    /**
     * 账号状态通知中心
     * @return
     */
    AccountNotifier provideAccountNotifier();

    /**
     * 签名加密适配
     * @return
     */
    SignAdapter provideSignAdapter();

    /**
     * 网络请求头设置
     * @return
     */
    HeaderAdapter provideHeaderAdapter();

    /**
     * Response转换
     * @return
     */
    HttpRespConverter provideRespConverter();

    /**
     * 获取shared的数据仓库
     * @return
     */
    MetaInfoStore provideMetaStore();

}
