// Stand-in for Google Fit's RecordingApi (not served here): records a subscription when the client
// is connected and the signed-in account holds a fitness grant.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public final class RecordingApi {
    RecordingApi() {}

    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        if (!client.isConnected() || !client.hasConnectedApi(Fitness.RECORDING_API)) {
            return new PendingResult<>(new Status(Fitness.STATUS_API_NOT_CONNECTED));
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getContext());
        if (account == null || account.getGrantedPermissions().isEmpty()) {
            return new PendingResult<>(new Status(Fitness.STATUS_SIGN_IN_REQUIRED));
        }
        Fitness.addSubscription(dataType.getName());
        return new PendingResult<>(new Status(Fitness.STATUS_SUCCESS));
    }
}
