/*
 * Interface with no members; nothing can be called through it.
 */
package com.zenvodor.timepasschat.api.client;

public interface ProposalApi {
}
