/*
 * Single-method listener that receives an int request code together with the DsmnElderInvitation
 * for a reject-invitation result.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderInvitation;

public interface DsmnUsersRejectElderInvitationCallback
{
    void onRejectElderInvitation(int requestCode, DsmnElderInvitation acceptORrejectElderInvitation);
}
