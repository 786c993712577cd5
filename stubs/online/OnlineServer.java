package online;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the online game server, not the real one: only what the game's client
 * (NetOnlineServicePrivate, NetOnlineNotify) needs, for runs and tests on this machine.
 * Lines of UTF-8 text; a client's first line says what it wants:
 *   "count\tGAME"             answers "count N", N the public rooms of GAME waiting, and closes;
 *   "public\tGAME"            joins the public room of GAME;
 *   "private\tGAME\tID\tPASS" joins the private room with that ID and password.
 * The first client in a room gets "wait", and "start 0" (the server side) when a second one
 * comes, who gets "start 1". From there each line ("msg ...", "state N") goes on to the partner
 * as it is; "end" or a closed connection ends the room: the partner gets "left" and is closed.
 * Start: java -cp target/classes online.OnlineServer [PORT] (14438 when not given).
 */
public class OnlineServer {
	static final Map<String, Client> rooms = new HashMap<>();

	public static void main(String[] args) throws IOException {
		ServerSocket server = start(args.length > 0 ? Integer.parseInt(args[0]) : 14438);
		System.out.println("online stand-in on port " + server.getLocalPort());
	}

	// listens on port (0: any free one) in a background thread; close the socket to stop
	public static ServerSocket start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port);
		Thread t = new Thread(new Runnable(){
			public void run(){
				try{
					while(true){
						new Client(server.accept()).start();
					}
				}catch(IOException e){
				}
			}
		});
		t.start();
		return server;
	}

	static class Client extends Thread {
		Socket socket;
		PrintWriter out;
		String key;
		volatile Client partner;

		Client(Socket socket){
			this.socket = socket;
			setDaemon(true);
		}

		public void run(){
			try{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
				String line = in.readLine();
				if(line == null){ return; }
				if(line.startsWith("count\t")){
					send("count " + count("public" + line.substring(5)));
					return;
				}
				synchronized(rooms){
					key = line;
					Client waiting = rooms.remove(key);
					if(waiting == null){
						rooms.put(key, this);
						send("wait");
					}else{
						partner = waiting;
						waiting.partner = this;
						waiting.send("start 0");
						send("start 1");
					}
				}
				while((line = in.readLine()) != null && !line.equals("end")){
					Client p = partner;
					if(p != null){
						p.send(line);
					}
				}
			}catch(IOException e){
			}finally{
				leave();
			}
		}

		static int count(String key){
			synchronized(rooms){
				return rooms.containsKey(key) ? 1 : 0;
			}
		}

		void send(String line){
			synchronized(this){
				if(out != null){
					out.println(line);
				}
			}
		}

		void leave(){
			Client p;
			synchronized(rooms){
				if(key != null){
					rooms.remove(key, this);
				}
				p = partner;
				partner = null;
				if(p != null){
					p.partner = null;
				}
			}
			if(p != null){
				p.send("left");
				p.close();
			}
			close();
		}

		void close(){
			try{
				socket.close();
			}catch(IOException e){
			}
		}
	}
}
