/*
 * Sorts API failures into five kinds, each carrying an optional error code and giving a
 * user-facing message from the application context's string resources. Four kinds always return a
 * fixed resource string; only EndpointError can pass through a message supplied with it.
 */
package com.lansalor.domain.errors

import com.lansalor.domain.R
import com.lansalor.domain.architecture.AppArchitecture

sealed class ArloAPIErrorKind(open val errorCode: String?) : BaseErrorKind {

    data class ConnectionError(override val errorCode: String? = null) : ArloAPIErrorKind(errorCode) {
        /**
         * The getter looks up the string on each read rather than storing it when the error is
         * created.
         */
        override val localizedDescription: String
            get() = AppArchitecture.applicationContext.getString(R.string.arlo_api_error_no_internet)
    }

    data class UnAuthorisedResponse(
        override val errorCode: String? = null,
    ) : ArloAPIErrorKind(errorCode) {
        override val localizedDescription: String
            get() = AppArchitecture.applicationContext.getString(R.string.arlo_api_error_unauthorized)
    }

    data class EndpointError(
        override val errorCode: String? = null,
        val errorMessage: String
    ) : ArloAPIErrorKind(errorCode) {
        override val localizedDescription: String
            get() {
                // Code "4102" is replaced by a localized "operation not allowed" message; any
                // other code, including null, shows errorMessage as given.
                return if (errorCode == "4102") {
                    AppArchitecture.applicationContext.getString(R.string.arlo_api_error_endpoint_error_operation_is_not_allowed)
                } else errorMessage
            }
    }

    data class ServerError(override val errorCode: String? = null) : ArloAPIErrorKind(errorCode) {
        override val localizedDescription: String
            get() = AppArchitecture.applicationContext.getString(R.string.arlo_api_error_server)
    }

    data class ParsingError(override val errorCode: String? = null) : ArloAPIErrorKind(errorCode) {
        override val localizedDescription: String
            get() = AppArchitecture.applicationContext.getString(R.string.arlo_api_error_wrong_entity_parsing)
    }

}
