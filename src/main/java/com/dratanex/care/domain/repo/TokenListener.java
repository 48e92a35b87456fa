/*
 * Declares one optional callback that receives an AuthToken; its default does nothing.
 */
package com.dratanex.care.domain.repo;

public interface TokenListener {
    default void onTokenUpdated(app.session.AuthToken authToken) {
    }
}
