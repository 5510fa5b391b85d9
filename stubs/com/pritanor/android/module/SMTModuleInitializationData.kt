// Stand-in for what the host SDK hands a module at start (not served by any registry).
package com.pritanor.android.module

import android.content.Context

class SMTModuleInitializationData(val context: Context?)
