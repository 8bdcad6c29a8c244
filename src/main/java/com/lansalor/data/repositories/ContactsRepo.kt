/*
 * Implements ContactsActions by calling the authorized backend data source to create, list, delete
 * and update emergency contacts. Each call's Retrofit Response becomes either a domain result or a
 * thrown LocalizedDomainError.ArloAPIError. Every method follows the same path: build a request
 * DTO where needed, get the data source, send AppArchitecture.authToken with the call, then
 * classify the HTTP code inside a suspendCancellableCoroutine block that resumes with the body or
 * with an error. OK and OK_201 succeed, SERVER_ERROR maps to ServerError, and any other code has
 * its error body parsed with Gson into an error code and message. Network and parsing exceptions
 * are caught at the end of each method, logged to Crashlytics and rethrown as connection or
 * parsing errors.
 */
package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.contacts.ContactsDTO
import com.lansalor.data.datasources.models.contacts.DeleteContactDTO
import com.lansalor.data.datasources.models.contacts.EmergencyContactDTO
import com.lansalor.data.datasources.models.contacts.UpdateContactDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK_201
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.SERVER_ERROR
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.UNAUTHORIZED
import com.lansalor.data.datasources.remote.arlobackend.ArloSafeAPIDataSource
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.ContactsMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.contacts.ContactsActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Declares no fields, so the shared instance and any directly constructed one behave alike; the
 * state it reads lives in AuthorizedArloAPIProvider, AppArchitecture and UserRepo.
 */
class ContactsRepo : ContactsActions {

    /**
     * Holds the shared instance, reached from Kotlin as ContactsRepo.instance and from Java
     * through the static getInstance() below.
     */
    companion object {
        @get:JvmName("instanceValue")
        val instance by lazy {
            // lazy runs in its default synchronized mode, so the first access from any thread
            // creates one ContactsRepo and every later access returns that same object.
            ContactsRepo()
        }

        /**
         * Gives Java callers a static ContactsRepo.getInstance() that returns the same lazily
         * created object as the instance property.
         */
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Returns true only when the backend answers OK or OK_201 with a non-null body whose success
     * flag is set. A success code with no body, or with success false, gives false instead of an
     * exception. Any other HTTP code, and any I/O or parse failure, surfaces as
     * LocalizedDomainError.ArloAPIError.
     */
    override suspend fun createSafetyContact(contactEntity: ContactEntity): Boolean {
        // Fetched before the try block, so an exception raised while obtaining the data source
        // reaches the caller unchanged, without the Crashlytics logging and error mapping at the
        // end of this method.
        val dataSource = AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()

        // A last name that is blank after trimming is sent as "", so "   " becomes "", while " Lee
        // " is sent untrimmed. The phone gets the digit 1 prepended, so "5551234567" is sent as
        // "15551234567".
        val dto = EmergencyContactDTO(
            contactEntity.firstName,
            if (contactEntity.lastName.trim().isEmpty()) "" else contactEntity.lastName,
            "1${contactEntity.phone}"
        )

        // Exceptions from the network call and from the response handling inside the coroutine
        // block, including Gson parse failures, are all caught by the handlers at the end of this
        // try.
        try {
            ArloLog.d(dataSource.TAG, "invoke endpoint")
            // The token is read from AppArchitecture at call time, not when the repository is
            // created. The returned Response's status code alone picks the branch below.
            val response = dataSource.createEmergencyContact(AppArchitecture.authToken, dto)

            // The response already exists, so this block runs at once and completes the
            // continuation on the spot in each branch that resumes it. resume hands the body to
            // the let after the block, and resumeWithException makes this
            // suspendCancellableCoroutine call throw the given error.
            return suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")

                // Only the status code chooses the branch; the body's own success flag is checked
                // after the block.
                when (response.code()) {
                    // OK and OK_201 are handled identically, so either code counts as a completed
                    // request.
                    OK, OK_201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        // body() may be null even on a success code; that null is passed through
                        // and becomes false in the let after the block.
                        continuation.resume(response.body())
                    }
                    // The error body is not read for a server error; only the URL and code go to
                    // the log.
                    SERVER_ERROR -> {
                        // Adds the request URL and code to Crashlytics' custom log, which is
                        // attached to later crash or non-fatal reports; no exception is recorded
                        // here.
                        FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                        // ServerError is created without arguments, so callers get the same error
                        // for every server failure.
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(
                                ArloAPIErrorKind.ServerError()
                            )
                        )
                    }
                    else -> {
                        // Gson returns null when errorBody() is null or its text is empty, which
                        // selects the errorData == null branches below. Malformed JSON throws
                        // JsonSyntaxException, caught at the end of the method as ParsingError.
                        // string() consumes the body, so it can be read only once.
                        val errorData = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        // An UNAUTHORIZED code is split further: a rejected request on the active
                        // user's reset path becomes an error for the caller, and any other
                        // unauthorized response is broadcast as an event.
                        if (response.code() == UNAUTHORIZED) {
                            // Logged before the path check, so every unauthorized response leaves
                            // a Crashlytics line whichever branch follows.
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                            // With no active user, or a null userId, the reset-path check below is
                            // false and the event branch runs.
                            val userId = UserRepo.instance.getActiveUser()?.userId
                            // A substring match on the encoded request path: with userId "abc" any
                            // path containing "hmsweb/user/abc/account/reset" matches. Query
                            // parameters are not part of encodedPath, so they never affect the
                            // match.
                            if (userId != null && response.raw().request.url.encodedPath.contains("hmsweb/user/${userId}/account/reset")) {
                                if (errorData != null) {
                                    // Both values are assigned once below; errorCode can still end
                                    // up null when the chosen key holds a non-string value.
                                    var errorCode: String?
                                    var errorMessage: String?
                                    val error = errorData.data as? LinkedTreeMap<String, Any?>
                                    // The "error" key wins over "code". If neither is present,
                                    // including when error is null, the fallback "999999" is used.
                                    // Data {"code":"E12"} gives "E12", and
                                    // {"error":"E7","code":"E12"} gives "E7".
                                    errorCode = if (error?.containsKey("error") == true) {
                                        // as? String yields null for non-string values; Gson reads
                                        // JSON numbers as Double, so {"error":5} produces a null
                                        // code rather than "5".
                                        error["error"] as? String
                                    } else {
                                        if (error?.containsKey("code") == true) {
                                            error["code"] as? String
                                        } else {
                                            "999999"
                                        }
                                    }

                                    // "reason" is preferred over "message", and with neither key
                                    // the message stays null; data {"message":"Bad phone"} gives
                                    // "Bad phone".
                                    errorMessage = if (error?.containsKey("reason") == true) {
                                        error["reason"] as? String
                                    } else if (error?.containsKey("message") == true) {
                                        error["message"] as? String
                                    } else {
                                        null
                                    }

                                    // Inside this branch response.code() equals UNAUTHORIZED, so
                                    // the kind is UnAuthorisedResponse(errorCode) and the message
                                    // appears only in the log line below.
                                    val errorKind = if (response.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                    }
                                    // errorCode is null only when the chosen key held a non-string
                                    // value, because the "999999" fallback is otherwise always
                                    // present; in that case no Crashlytics line is written.
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorMessage")
                                    }
                                    // The wrapped error is thrown from the
                                    // suspendCancellableCoroutine call, so no boolean result is
                                    // produced.
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            errorKind
                                        )
                                    )
                                } else {
                                    // An empty or unparsable error body on the reset path is still
                                    // reported as UnAuthorisedResponse, just without an error
                                    // code.
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                        )
                                    )
                                }
                            } else {
                                // Posts to the default EventBus, which notifies every subscriber
                                // registered for UnauthorizedResponseEvent.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            // Reached by any code other than OK, OK_201, SERVER_ERROR and
                            // UNAUTHORIZED. The same key lookup as in the reset branch extracts
                            // the code and message.
                            if (errorData != null) {
                                var errorCode: String?
                                var errorMessage: String?
                                val error = errorData.data as? LinkedTreeMap<String, Any?>
                                errorCode = if (error?.containsKey("error") == true) {
                                    error["error"] as? String
                                } else {
                                    if (error?.containsKey("code") == true) {
                                        error["code"] as? String
                                    } else {
                                        "999999"
                                    }
                                }

                                errorMessage = if (error?.containsKey("reason") == true) {
                                    error["reason"] as? String
                                } else if (error?.containsKey("message") == true) {
                                    error["message"] as? String
                                } else {
                                    null
                                }

                                // Here response.code() is never UNAUTHORIZED, so the kind is
                                // EndpointError. It gets the generic text when neither "reason"
                                // nor "message" holds a string.
                                val errorKind = if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                }

                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorMessage")
                                }
                                // With data {} no key is found, so the thrown EndpointError
                                // carries "999999" and the generic text.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        errorKind
                                    )
                                )
                            } else {
                                // No parsable error body, so neither a code nor a message is
                                // known, and a null code with the generic text is reported.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                                    )
                                )
                            }
                        }
                    }
                }
            }
                .let { apiResponse -> return (apiResponse != null && apiResponse.success) }
        } catch (ste: SocketTimeoutException) {
            // SocketTimeoutException and UnknownHostException are both IOException subclasses, so
            // they sit before the IOException handler to be reached at all; each still ends as
            // ConnectionError.
            ste.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            // Only the localized message goes to Crashlytics; the caller receives a fresh
            // ConnectionError that does not carry the original exception as a cause.
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (unhe: UnknownHostException) {
            // A host name that cannot be resolved is reported exactly like a timeout.
            unhe.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (ise: IllegalStateException) {
            // Kotlin's CancellationException is an IllegalStateException on the JVM, so without
            // this rethrow a cancelled coroutine would be reported as ParsingError instead of
            // ending by cancellation.
            if (ise is CancellationException) throw ise
            // Any other IllegalStateException raised by the call or the response handling is
            // logged and mapped to ParsingError.
            ise.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        } catch (ie: IOException) {
            // Remaining I/O failures, such as a broken connection or a failure while reading
            // errorBody(), also become ConnectionError.
            ie.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (jse: JsonSyntaxException) {
            // JsonSyntaxException from the Gson call inside the coroutine block lands here. It is
            // neither an IOException nor an IllegalStateException, so its position among the
            // handlers does not change which handler runs.
            jse.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        }
    }

    /**
     * Lists the emergency contacts. A successful call with no body or no data gives an empty list,
     * and failures throw the same ArloAPIError kinds as createSafetyContact.
     */
    override suspend fun getEmergencyContacts(): List<ContactEntity> {
        ArloLog.d(this.TAG, "getEmergencyContacts")

        // Like the other methods, obtained outside the try, so exceptions from the provider are
        // not mapped to domain errors.
        val dataSource: ArloSafeAPIDataSource = AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()

        try {
            ArloLog.d(dataSource.TAG, "invoke endpoint")
            // The out projection accepts a Response of any ArloAPIResponseDTO subtype; this read
            // sends only the auth token, with no request DTO.
            val response: Response<out ArloAPIResponseDTO<*>> = dataSource.getEmergencyContacts(AppArchitecture.authToken)

            // Classification matches createSafetyContact; only the extraction after the block
            // differs.
            return suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")

                when (response.code()) {
                    OK, OK_201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        // The whole DTO is resumed, and its data field is read as ContactsDTO
                        // after the block.
                        continuation.resume(response.body())
                    }
                    SERVER_ERROR -> {
                        // The URL logged here is the listing request's, so Crashlytics shows which
                        // endpoint failed.
                        FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(
                                ArloAPIErrorKind.ServerError()
                            )
                        )
                    }
                    else -> {
                        // Every endpoint's error body is parsed into the same generic
                        // ArloAPIResponseDTO, so the lookup below depends only on the shape of its
                        // data field.
                        val errorData = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        if (response.code() == UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                            val userId = UserRepo.instance.getActiveUser()?.userId
                            // Only a request whose path contains the active user's reset segment
                            // takes this branch; other unauthorized listing calls go to the event
                            // post.
                            if (userId != null && response.raw().request.url.encodedPath.contains("hmsweb/user/${userId}/account/reset")) {
                                if (errorData != null) {
                                    var errorCode: String?
                                    var errorMessage: String?
                                    val error = errorData.data as? LinkedTreeMap<String, Any?>
                                    // For data {"error":"E1","reason":"r"} the code becomes "E1"
                                    // and the message "r".
                                    errorCode = if (error?.containsKey("error") == true) {
                                        error["error"] as? String
                                    } else {
                                        if (error?.containsKey("code") == true) {
                                            error["code"] as? String
                                        } else {
                                            "999999"
                                        }
                                    }

                                    errorMessage = if (error?.containsKey("reason") == true) {
                                        error["reason"] as? String
                                    } else if (error?.containsKey("message") == true) {
                                        error["message"] as? String
                                    } else {
                                        null
                                    }

                                    val errorKind = if (response.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                    }
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorMessage")
                                    }
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            errorKind
                                        )
                                    )
                                } else {
                                    // Without a parsable body the unauthorized kind carries no
                                    // code.
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                        )
                                    )
                                }
                            } else {
                                // Broadcast for unauthorized responses outside the reset path,
                                // through the same event type the other methods post.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            if (errorData != null) {
                                var errorCode: String?
                                var errorMessage: String?
                                val error = errorData.data as? LinkedTreeMap<String, Any?>
                                // When the error body has no data field, error is null, both
                                // containsKey checks fail, and the code becomes "999999".
                                errorCode = if (error?.containsKey("error") == true) {
                                    error["error"] as? String
                                } else {
                                    if (error?.containsKey("code") == true) {
                                        error["code"] as? String
                                    } else {
                                        "999999"
                                    }
                                }

                                errorMessage = if (error?.containsKey("reason") == true) {
                                    error["reason"] as? String
                                } else if (error?.containsKey("message") == true) {
                                    error["message"] as? String
                                } else {
                                    null
                                }

                                // Always EndpointError in this branch, since the code is not
                                // UNAUTHORIZED here.
                                val errorKind = if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                }

                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorMessage")
                                }
                                // Throwing here leaves the coroutine block at once, so the
                                // ContactEntity mapping below is never reached.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        errorKind
                                    )
                                )
                            } else {
                                // Used when errorBody() was null or empty, so Gson returned null.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                                    )
                                )
                            }
                        }
                    }
                }
            }
                .let { apiResponse ->
                    val contacts = (apiResponse?.data as ContactsDTO?)
                    // A null body or a null data field both produce an empty list.
                    return if (contacts != null) {
                        // ContactsMapper turns the ContactsDTO into the domain list handed back to
                        // the ContactsActions caller.
                        ContactsMapper.convertContactsDTOToContactsEntity(contacts)
                    } else {
                        listOf()
                    }
                }
        } catch (ste: SocketTimeoutException) {
            // Timeout while listing: logged, then reported as ConnectionError.
            ste.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (unhe: UnknownHostException) {
            // Unresolvable host, reported the same way as a timeout.
            unhe.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (ise: IllegalStateException) {
            // The cancellation rethrow is needed here for the same reason as in
            // createSafetyContact.
            if (ise is CancellationException) throw ise
            ise.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        } catch (ie: IOException) {
            // Must stay after the two more specific IOException handlers above.
            ie.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (jse: JsonSyntaxException) {
            // A malformed error body ends as ParsingError, not as an endpoint error.
            jse.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        }
    }

    /**
     * Deletes one contact by id and returns true only for OK or OK_201 with a body whose success
     * flag is true; failures throw ArloAPIError.
     */
    override suspend fun deleteEmergencyContact(contactId: String): Boolean {
        // Tagged with this repository's TAG, unlike the "invoke endpoint" line, which uses the
        // data source's.
        ArloLog.d(this.TAG, "deleteEmergencyContact")

        val dataSource: ArloSafeAPIDataSource = AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()

        // The id is passed through unchanged; an empty or unknown id is left to the backend and
        // comes back through the error branches.
        val dto = DeleteContactDTO(
            contactId
        )

        try {
            ArloLog.d(dataSource.TAG, "invoke endpoint")
            // The token and the DTO are sent together; the returned status code drives the
            // branches below.
            val response: Response<out ArloAPIResponseDTO<*>> = dataSource.deleteEmergencyContact(AppArchitecture.authToken, dto)

            // Same status handling as the other methods; the result is reduced to a boolean after
            // the block.
            return suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")

                when (response.code()) {
                    OK, OK_201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        // A success code with a null body resumes with null, which the let after
                        // the block turns into false.
                        continuation.resume(response.body())
                    }
                    SERVER_ERROR -> {
                        // The delete request's URL and code are recorded before ServerError is
                        // thrown.
                        FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(
                                ArloAPIErrorKind.ServerError()
                            )
                        )
                    }
                    else -> {
                        // Reading and parsing happen before the UNAUTHORIZED check, so a malformed
                        // body raises ParsingError even for an unauthorized response.
                        val errorData = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        if (response.code() == UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                            val userId = UserRepo.instance.getActiveUser()?.userId
                            // The reset-path test depends on the active user at response time, not
                            // at request time.
                            if (userId != null && response.raw().request.url.encodedPath.contains("hmsweb/user/${userId}/account/reset")) {
                                if (errorData != null) {
                                    var errorCode: String?
                                    var errorMessage: String?
                                    val error = errorData.data as? LinkedTreeMap<String, Any?>
                                    errorCode = if (error?.containsKey("error") == true) {
                                        error["error"] as? String
                                    } else {
                                        if (error?.containsKey("code") == true) {
                                            error["code"] as? String
                                        } else {
                                            "999999"
                                        }
                                    }

                                    // "reason" wins over "message"; a null message does not block
                                    // the code from being reported.
                                    errorMessage = if (error?.containsKey("reason") == true) {
                                        error["reason"] as? String
                                    } else if (error?.containsKey("message") == true) {
                                        error["message"] as? String
                                    } else {
                                        null
                                    }

                                    // UnAuthorisedResponse is built with the code from the lookup
                                    // above, for example "999999" when data was {}.
                                    val errorKind = if (response.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                    }
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorMessage")
                                    }
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            errorKind
                                        )
                                    )
                                } else {
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                        )
                                    )
                                }
                            } else {
                                // No continuation call happens in this branch; only the event is
                                // posted.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            if (errorData != null) {
                                var errorCode: String?
                                var errorMessage: String?
                                val error = errorData.data as? LinkedTreeMap<String, Any?>
                                // An error body like {"data":{"code":"D3"}} gives errorCode "D3".
                                errorCode = if (error?.containsKey("error") == true) {
                                    error["error"] as? String
                                } else {
                                    if (error?.containsKey("code") == true) {
                                        error["code"] as? String
                                    } else {
                                        "999999"
                                    }
                                }

                                // Data {"reason":"gone","message":"x"} gives "gone", because
                                // reason is checked first.
                                errorMessage = if (error?.containsKey("reason") == true) {
                                    error["reason"] as? String
                                } else if (error?.containsKey("message") == true) {
                                    error["message"] as? String
                                } else {
                                    null
                                }

                                val errorKind = if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    // Carries the backend message when present, otherwise "Unknown
                                    // endpoint error has occurred".
                                    ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                }

                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorMessage")
                                }
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        errorKind
                                    )
                                )
                            } else {
                                // An empty error body on a failed delete still throws, with a null
                                // code.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                                    )
                                )
                            }
                        }
                    }
                }
            }
                .let { apiResponse -> return (apiResponse != null && apiResponse.success) }
        } catch (ste: SocketTimeoutException) {
            // Timeout during delete: the caller cannot tell from the ConnectionError whether the
            // server applied the deletion.
            ste.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (unhe: UnknownHostException) {
            // Host resolution failure means the request never reached the server.
            unhe.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (ise: IllegalStateException) {
            // Rethrowing keeps cancellation of the calling coroutine working through this handler.
            if (ise is CancellationException) throw ise
            ise.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        } catch (ie: IOException) {
            // Any other I/O failure, including while reading the error body, becomes
            // ConnectionError.
            ie.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (jse: JsonSyntaxException) {
            // Parse failure of the error body, reported as ParsingError.
            jse.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        }
    }

    /**
     * Replaces a contact's fields and returns the body's success flag. Unlike createSafetyContact,
     * the last name and phone are sent exactly as given, with no blank check and no prepended
     * digit.
     */
    override suspend fun updateEmergencyContact(contactId: String, firstName: String, lastName: String, phoneNumber: String): Boolean {
        ArloLog.d(this.TAG, "updateEmergencyContact")

        // Outside the try, as in the other methods, so provider failures are not mapped.
        val dataSource: ArloSafeAPIDataSource = AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()

        // Arguments are positional and all Strings, so reordering UpdateContactDTO's constructor
        // parameters would swap values with no compile error.
        val dto = UpdateContactDTO(
            contactId,
            firstName,
            lastName,
            phoneNumber
        )

        try {
            ArloLog.d(dataSource.TAG, "invoke endpoint")
            // The token and the update DTO go out together; the status code decides the branch
            // below.
            val response: Response<out ArloAPIResponseDTO<*>> = dataSource.updateEmergencyContact(AppArchitecture.authToken, dto)

            // Error mapping is the same as in the other methods, and the boolean result is
            // computed after the block.
            return suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")

                when (response.code()) {
                    OK, OK_201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        // The resumed body's success flag, not the status code, decides whether
                        // true is returned.
                        continuation.resume(response.body())
                    }
                    SERVER_ERROR -> {
                        FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(
                                ArloAPIErrorKind.ServerError()
                            )
                        )
                    }
                    else -> {
                        // An empty error body yields null from Gson and leads to the no-data
                        // branches.
                        val errorData = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        if (response.code() == UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                            val userId = UserRepo.instance.getActiveUser()?.userId
                            // On the reset path a parsed body yields an UnAuthorisedResponse with
                            // its code.
                            if (userId != null && response.raw().request.url.encodedPath.contains("hmsweb/user/${userId}/account/reset")) {
                                if (errorData != null) {
                                    var errorCode: String?
                                    var errorMessage: String?
                                    val error = errorData.data as? LinkedTreeMap<String, Any?>
                                    // "error" first, then "code", then the "999999" fallback.
                                    errorCode = if (error?.containsKey("error") == true) {
                                        error["error"] as? String
                                    } else {
                                        if (error?.containsKey("code") == true) {
                                            error["code"] as? String
                                        } else {
                                            "999999"
                                        }
                                    }

                                    // The message falls back to null when neither key is present.
                                    errorMessage = if (error?.containsKey("reason") == true) {
                                        error["reason"] as? String
                                    } else if (error?.containsKey("message") == true) {
                                        error["message"] as? String
                                    } else {
                                        null
                                    }

                                    val errorKind = if (response.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                    }
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorMessage")
                                    }
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            errorKind
                                        )
                                    )
                                } else {
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                        )
                                    )
                                }
                            } else {
                                // Outside the reset path the unauthorized response is only
                                // broadcast on the EventBus.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            if (errorData != null) {
                                var errorCode: String?
                                var errorMessage: String?
                                val error = errorData.data as? LinkedTreeMap<String, Any?>
                                // A non-object data field makes error null, so the code becomes
                                // "999999".
                                errorCode = if (error?.containsKey("error") == true) {
                                    error["error"] as? String
                                } else {
                                    if (error?.containsKey("code") == true) {
                                        error["code"] as? String
                                    } else {
                                        "999999"
                                    }
                                }

                                errorMessage = if (error?.containsKey("reason") == true) {
                                    error["reason"] as? String
                                } else if (error?.containsKey("message") == true) {
                                    error["message"] as? String
                                } else {
                                    null
                                }

                                val errorKind = if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    // EndpointError carries the code and the backend's message or
                                    // the generic text.
                                    ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                }

                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorMessage")
                                }
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        errorKind
                                    )
                                )
                            } else {
                                // No body to parse, so the generic message with a null code is
                                // thrown.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                                    )
                                )
                            }
                        }
                    }
                }
            }
                .let { apiResponse -> return (apiResponse != null && apiResponse.success) }
        } catch (ste: SocketTimeoutException) {
            // Timeout during update: logged and rethrown as ConnectionError.
            ste.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (unhe: UnknownHostException) {
            // An unresolvable host is treated like a timeout.
            unhe.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (ise: IllegalStateException) {
            // Keeps coroutine cancellation propagating instead of turning it into ParsingError.
            if (ise is CancellationException) throw ise
            ise.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        } catch (ie: IOException) {
            // General I/O failure after the more specific handlers above.
            ie.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (jse: JsonSyntaxException) {
            // Malformed JSON in the error body ends as ParsingError.
            jse.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        }
    }
}
