/*
 * Supplies the communication package through CommunicationPackageProvider, and each call to
 * getCommunicationPackage constructs a new DratanexCommunicationPackage rather than reusing one.
 */
package com.dratanex.iot.connect.rn;

import com.dratanex.rnmodule.communication.DratanexCommunicationPackage;

import app.caldatro.CommunicationPackageProvider;

public final class AppCommunicationPackageProvider implements CommunicationPackageProvider {
  @Override
  public final DratanexCommunicationPackage getCommunicationPackage() {
    return new DratanexCommunicationPackage();
  }
}
