package com.dralato.release.service;

/** Stand-in for the release SDK's create-role service: what a platform reports once a new role is recorded. */
public class CreateRoleService {
    public interface CreateRoleListener {
        void onSuccess();
    }
}
