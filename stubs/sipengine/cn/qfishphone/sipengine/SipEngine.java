/*
 * 替身（stand-in）：原生 SIP 网络电话引擎，没有公开发布的包可用。
 * 只保存注册和通话状态，并通过 SipEngineEventListener 报告；没有声音，也不连网络。
 */
package cn.qfishphone.sipengine;

import android.util.Log;

public class SipEngine {

    private static final String TAG = "SipEngine";

    /** 呼出 */
    public static final int CALL_OUTGOING = 0;

    private SipEngineEventListener listener;
    private String account;
    private boolean calling;

    public void setEventListener(SipEngineEventListener listener) {
        this.listener = listener;
    }

    public void RegisterSipAccount(String user, String pwd, String host, int port) {
        Log.i(TAG, "REGISTER sip:" + user + "@" + host + ":" + port);
        listener.OnRegistrationState(1, 0);
        if (user.isEmpty() || pwd.isEmpty() || host.isEmpty()) {
            account = null;
            listener.OnRegistrationState(4, 400);
        } else {
            account = user;
            listener.OnRegistrationState(2, 0);
        }
    }

    public void DeRegisterSipAccount() {
        Log.i(TAG, "UNREGISTER " + account);
        account = null;
        listener.OnRegistrationState(3, 0);
    }

    /** 未注册或已在通话中时呼叫失败 */
    public void MakeCall(String number) {
        if (account == null || calling) {
            listener.OnCallFailed(account == null ? 401 : 486);
            return;
        }
        calling = true;
        listener.OnNewCall(CALL_OUTGOING, number, false);
        listener.OnCallProcessing();
        listener.OnCallRinging();
    }

    public void Hangup() {
        if (calling) {
            calling = false;
            listener.OnCallEnded();
        }
    }
}
