/*
 * Forwards bus session events into a WmbSession's flows. For added, removed and updated members
 * alike, the event's own list is only logged, and the stored value is replaced with a copy of the
 * session's full member list. Each event therefore leaves the stored list matching the session.
 */
package com.norletor.commonplayer.authwmbsdk

import com.norletor.wmb.messagingbus.listeners.SessionEventListener
import com.norletor.wmb.messagingbus.model.UserInfo
import com.norletor.wmb.messagingbus.session.WMBSession

internal class WmbSessionListener(private val wmbSession: WmbSession) : SessionEventListener() {
    override fun onMembersAdded(
        session: WMBSession,
        members: List<UserInfo>,
    ) {
        wmbSession.log("added members ${with(wmbSession) { members.names }}")
        wmbSession._members.value = session.members.toList()
        wmbSession.log("now members is ${wmbSession.memberNames}")
    }

    override fun onMembersRemoved(
        session: WMBSession,
        members: List<UserInfo>,
    ) {
        wmbSession.log("removed members ${with(wmbSession) { members.names }}")
        wmbSession._members.value = session.members.toList()
        wmbSession.log("now members is ${wmbSession.memberNames}")
    }

    override fun onMembersUpdated(
        session: WMBSession,
        members: List<UserInfo>,
    ) {
        wmbSession.log("updated members ${with(wmbSession) { members.names }}")
        wmbSession._members.value = session.members.toList()
        wmbSession.log("now members is ${wmbSession.memberNames}")
    }

    override fun onPermacodeUpdated(
        session: WMBSession,
        permacode: String?,
    ) {
        wmbSession.log("updated permacode $permacode")
        // Stored as given; a null here is dropped by the filtered permacode flow, so collectors
        // receive nothing for it.
        wmbSession._permacode.value = permacode
    }
}
