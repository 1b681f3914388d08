/*
 * Base for sources that register a user: subclasses supply the registration string sent to the
 * server and receive the integer response code parsed from the reply.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;

public abstract class SyncSourceUserRegister extends SyncSourceImp {

   public SyncSourceUserRegister(SourceConfig sourceConfig, SyncListener syncListener) {
       super(sourceConfig, syncListener);
   }

    public abstract String getUserRegistInfo();

    public abstract void processUserRegistRespInfo(int userRegistResp);

}
