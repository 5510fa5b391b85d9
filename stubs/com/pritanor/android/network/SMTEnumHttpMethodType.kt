// Stand-in for the host SDK's HTTP methods (not served by any registry).
package com.pritanor.android.network

enum class SMTEnumHttpMethodType {
    GET
}
