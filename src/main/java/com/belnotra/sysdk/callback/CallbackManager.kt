/*
 * Holds one lazily created, lock-guarded shared instance whose mutable callback slots all start
 * null, so callers must null-check a slot before invoking it.
 */
package com.belnotra.sysdk.callback

class CallbackManager {

    companion object {
        @JvmStatic
        val instance: CallbackManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CallbackManager() }
    }

    @JvmField
    var exitGameCallback: ExitGameCallback? = null
    @JvmField
    var loginCallback: LoginCallback? = null
    @JvmField
    var switchAccountCallback: SwitchAccountCallback? = null
    @JvmField
    var payCallback: PayCallback? = null
    @JvmField
    var verifyNameCallback: VerifyNameCallback? = null
}
