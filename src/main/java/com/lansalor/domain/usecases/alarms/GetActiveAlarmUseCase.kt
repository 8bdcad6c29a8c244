/*
 * Finds the alarm triggered by the signed-in user and fills in the name of the person it is for.
 * With no active user it returns null. Otherwise it searches all alarms and takes the name either
 * from the account's user info or from the matching family member.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.commonaccount.domain.interactors.GetUserInfoInteractor
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.family.GetFamilyMembersUseCase
import com.lansalor.domain.usecases.user.UserActions

class GetActiveAlarmUseCase(
    private val userActions: UserActions,
    private val getAlarmsUseCase: GetAlarmsUseCase,
    private val getFamilyMembersUseCase: GetFamilyMembersUseCase,
    private val getUserInfoInteractor: GetUserInfoInteractor,
) : BaseUseCase<Unit, ActiveAlarmEntity?>() {
    override suspend fun run(params: Unit): ActiveAlarmEntity? {
        if (userActions.getActiveUser() == null) {
            return null
        }
        val alarms = getAlarmsUseCase(GetAlarmsUseCase.Params(alarmStatusTypes = null), true)
        // Only the first alarm whose triggeredById equals AppArchitecture.userId is used, and null
        // is returned when none matches.
        val activeAlarm = alarms.find {
            it.triggeredById == AppArchitecture.userId
        } ?: return null
        return if (activeAlarm.triggeredById == activeAlarm.userId) {
            // Alarm triggered by account user: logged in user
            val userInfo = getUserInfoInteractor.execute()
            // The name is written onto the fetched entity itself, which is then returned.
            activeAlarm.userName = userInfo?.firstName
            activeAlarm
        } else {
            // Alarm triggered by logged in user for a family member
            val familyMembers = getFamilyMembersUseCase(GetFamilyMembersUseCase.Params(), true)
            val familyMember = familyMembers.find { it.userId == activeAlarm.userId }
            // With no family member whose userId matches, userName is set to null.
            activeAlarm.userName = familyMember?.name
            activeAlarm
        }
    }
}
