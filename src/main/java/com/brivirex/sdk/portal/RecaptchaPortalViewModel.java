/*
 * Fragment-scoped holder for one reCAPTCHA challenge id. When it is cleared, it removes that id's
 * PendingRequest from the shared registry and cancels it. Its Factory passes the id and the
 * registry into the view model.
 */
package com.brivirex.sdk.portal;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brivirex.sdk.internal.portal.RecaptchaChallengeRegistry;
import com.brivirex.sdk.internal.request.PendingRequest;

public class RecaptchaPortalViewModel extends ViewModel {
    public static class Arguments {
        public final String challengeId;

        public Arguments(String challengeId) {
            this.challengeId = challengeId;
        }
    }

    public final Arguments arguments;
    public final RecaptchaChallengeRegistry challengeStore;

    public RecaptchaPortalViewModel(Arguments arguments, RecaptchaChallengeRegistry challengeStore) {
        this.arguments = arguments;
        this.challengeStore = challengeStore;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        final String challengeId = arguments.challengeId;
        PendingRequest pendingRequest;
        // Removal happens while holding the pendingChallenges monitor, and the cancel runs after
        // the lock is released.
        synchronized (challengeStore.pendingChallenges) {
            pendingRequest = challengeStore.pendingChallenges.remove(challengeId);
        }
        // Null means no request is registered under this id, for example because it was already
        // removed, so nothing is cancelled.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    /**
     * Supplies the fixed Arguments and registry to every view model it creates.
     */
    public static class Factory implements ViewModelProvider.Factory {
        public final Arguments arguments;

        public final RecaptchaChallengeRegistry challengeStore;

        public Factory(Arguments arguments, RecaptchaChallengeRegistry challengeStore) {
            this.arguments = arguments;
            this.challengeStore = challengeStore;
        }

        /**
         * modelClass is not checked. The cast holds only when RecaptchaPortalViewModel.class is
         * requested, as RecaptchaPortalFragment does.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new RecaptchaPortalViewModel(
                arguments,
                challengeStore
            );
        }
    }
}
