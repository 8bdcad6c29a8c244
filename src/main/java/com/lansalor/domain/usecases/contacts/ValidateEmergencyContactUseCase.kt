/*
 * Checks the first name before handing the save to UpdateEmergencyContactUseCase, so a blank name
 * means the update is never called.
 */
package com.lansalor.domain.usecases.contacts

import com.lansalor.domain.architecture.BaseUseCase

class ValidateEmergencyContactUseCase(
    private val updateEmergencyContactUseCase: UpdateEmergencyContactUseCase
) : BaseUseCase<UpdateEmergencyContactUseCase.Params, ValidateEmergencyContactStatus>() {
    override suspend fun run(params: UpdateEmergencyContactUseCase.Params): ValidateEmergencyContactStatus {
        if (params.firstName.isBlank())
            return ValidateEmergencyContactStatus.FIRST_NAME_BLANK
        // This runs only after the name check passes, and VALID follows once this call returns.
        updateEmergencyContactUseCase(params, true)

        return ValidateEmergencyContactStatus.VALID
    }
}
