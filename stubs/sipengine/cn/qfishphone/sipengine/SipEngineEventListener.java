/*
 * 替身（stand-in）：原生 SIP 引擎 cn.qfishphone.sipengine 的事件接口，没有公开发布的包可用。
 * 方法与 MainTabActivity 实现的一致。
 */
package cn.qfishphone.sipengine;

public interface SipEngineEventListener {

    void OnSipEngineState(int code);

    /** code：0 未注册，1 注册中，2 已注册，3 已注销，4 注册失败 */
    void OnRegistrationState(int code, int error_code);

    void OnNewCall(int CallDir, String peer_caller, boolean is_video_call);

    void OnCallProcessing();

    void OnCallRinging();

    void OnCallConnected();

    void OnCallStreamsRunning(boolean is_video_call);

    void OnCallMediaStreamConnected(int mode);

    void OnCallPaused();

    void OnCallResuming();

    void OnCallPausedByRemote();

    void OnCallResumingByRemote();

    void OnCallEnded();

    void OnCallFailed(int status);

    void OnNetworkQuality(int ms, String vos_balance);

    void OnRemoteDtmfClicked(int dtmf);

    void OnCallReport(long nativePtr);
}
