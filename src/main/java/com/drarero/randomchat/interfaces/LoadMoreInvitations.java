package com.drarero.randomchat.interfaces;

// Asked by InvitationsAdapter for older invitations
public interface LoadMoreInvitations {
    void onLoadMore();
}
