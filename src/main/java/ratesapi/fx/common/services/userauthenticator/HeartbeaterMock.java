/*
 * Test variant of HeartbeaterImpl whose send either always succeeds or always throws, as set by a
 * flag, without contacting any executor.
 */
package ratesapi.fx.common.services.userauthenticator;

public class HeartbeaterMock extends HeartbeaterImpl {

    private boolean failToSentHeartbeat = false;

    public void setFailToSentHeartbeat(boolean failToSentHeartbeat) {
        this.failToSentHeartbeat = failToSentHeartbeat;
    }

    boolean sendHeartbeat() throws Exception {
    
        if(failToSentHeartbeat){
            throw new RuntimeException("Fail to send heartbeat");
        }else{
            return true;
        }
    }
}
