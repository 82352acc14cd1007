/*
 * Single-method listener that receives an int request code together with the DsmnElderInvitation
 * for an accept-invitation result.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderInvitation;

public interface DsmnUsersAcceptElderInvitationCallback
{
    void onAcceptElderInvitation(int requestCode, DsmnElderInvitation acceptORrejectElderInvitation);
}
