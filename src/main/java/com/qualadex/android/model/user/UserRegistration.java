/*
 * Holds the three registration values, and BaseSerializer's toString turns them into the JSON
 * body, including the password as given.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

/**
 * The body of a new account's registration, e.g.
 * {"first_name":"Guest","email":"a@guest.example","password":"secret"}.
 */
@Api(path = "registrations")
public class UserRegistration extends BaseSerializer {
  @Expose
  private final String first_name;

  @Expose
  private final String email;

  @Expose
  private final String password;

  public UserRegistration(String firstName, String email, String plainTextPassword) {
    first_name = firstName;
    this.email = email;
    password = plainTextPassword;
  }
}
