package app.analytics

interface RtcCallback {
    fun onConnected()
    fun onReconnecting()
    fun onTokenExpired()
    fun onJoinFailed(errorCode: Int)
    /**
     * RtcEventHandler always passes false for joinWhenReady when asking for a token.
     */
    fun onTokenReceived(joinWhenReady: Boolean, token: String?)
}
