/*
 * Contract for any object that can return a DratanexCommunicationPackage through a single getter.
 */
package app.caldatro;

import com.dratanex.rnmodule.communication.DratanexCommunicationPackage;

public interface CommunicationPackageProvider {
    DratanexCommunicationPackage getCommunicationPackage();
}
