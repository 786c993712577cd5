/*
 * Declares the connection contract used for network play: lifecycle calls, connection status and
 * dialogs, state changes, and String messages written and read with possible IOException. The
 * TYPE_ constants distinguish server and client, and the RESUME_ constants give a no/yes pair.
 */
package com.game.good.ecarte;

import java.io.IOException;

public interface NetService {

  public static final int TYPE_SERVER = 0;
  public static final int TYPE_CLIENT = 1;

  public static final int RESUME_NO = 0;
  public static final int RESUME_YES = 1;

  public void init();
  public void prepare();
  public void pause();
  public void resume();
  public void end();
  public void stop();
  public void next();
  public void clean();
  public int getConnectionType();
  public boolean checkResume();
  public boolean isConnected();
  public void showConnected();
  public void closeDialog();
  public void showLostConnectionMessage();
  public void changeState(int state);
  public void write(String message) throws IOException ;
  public String read() throws IOException ;
  public String read(boolean sync) throws IOException ;
  public void releaseConnection();
  
}
