// Stand-in for the host SDK's module event names (not served by any registry).
package com.pritanor.android

enum class SMTModuleEventConstants {
    SMTMODULE_RECORD_EVENT
}
