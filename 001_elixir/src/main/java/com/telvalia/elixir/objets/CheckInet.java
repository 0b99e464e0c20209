/*
 * Diagnoses internet access in stages and reports the first conclusive result as an Etat. It first
 * resolves the configured test domain; if that fails, it opens a direct TCP connection to the
 * configured address and port and waits on a monitor that the IpConnect callbacks notify. If that
 * also fails, it finds the default gateway by parsing tracert output and pings it. The gateway is
 * cached in a static field shared by all instances.
 */
package com.telvalia.elixir.objets;

import com.telvalia.elixir.Elixir;
import com.telvalia.elixir.transport.CnxElx;
import com.telvalia.elixir.transport.InetComm;
import com.telvalia.elixir.transport.IpClient;
import com.telvalia.elixir.transport.IpConnect;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CheckInet implements IpConnect {
	
	/**
	 * OK: the domain resolved. ERR_DNS: resolution failed but the direct TCP test connected.
	 * NO_GATE: no gateway was found. GATE_OK: the gateway answered. GATE_HS: the gateway did not
	 * answer or its lookup failed.
	 */
	public enum Etat { OK, ERR_DNS, NO_GATE, GATE_OK, GATE_HS }
	
	private static InetAddress gateway = null;
	private final Object lockWaitConnect = new Object();
	/**
	 * Written by the client thread's callback and read by check after the wait ends.
	 */
	private boolean connectOK;


	
	// ========================================================================
	public Etat check() {
		try {
			InetAddress.getByName(Config.getTestDomaine());
			return Etat.OK;

		}catch(Exception e) {
			// Exception dû au test via DNS : peut être le problème, OU le DNS bloqué par le FW
			
			// on check par l'adresse IP:port directe :
			if (checkDirectAddress()) return Etat.ERR_DNS;
			
			// puis tester la passerelle :
			try {
				InetAddress addr = getDefaultGateway(false);
				if (addr == null) return Etat.NO_GATE;
				// 999 ms timeout; a false result falls through to GATE_HS.
				if (addr.isReachable(999)) return Etat.GATE_OK;
			}catch(Exception ignored) { }
			
			return Etat.GATE_HS;
		}
	}
	// ========================================================================

	private boolean checkDirectAddress(){
		connectOK = false;
		IpClient client = InetComm.factoryMedia(CnxElx.TCP, Config.getTestAddr(), Config.getTestPort(), this);
		new Thread(client, "Elixir-TestAdresse").start();

		synchronized (lockWaitConnect) {
			// Waits up to 5000 ms; a callback ends the wait early. If the callback runs before the
			// wait starts, its notify is missed, but connectOK is already set, so the result is
			// still right after the full timeout.
			try { lockWaitConnect.wait(Elixir.TIMOUT_CHECK_INTERNET /2); }
			catch (InterruptedException e) { return false; }
		}
		return connectOK;
	}
	
	@Override
	public void connect(InetComm comm)
	{
		connectOK = true;
		// rend la main
		synchronized (lockWaitConnect) { lockWaitConnect.notify(); }
	}
	
	@Override
	public void errConnect(Exception ex) {
		connectOK = false;
		// rend la main
		synchronized (lockWaitConnect) { lockWaitConnect.notify(); }
	}
	
	// ========================================================================
	public static InetAddress getDefaultGateway(boolean force) throws Exception
	{
		// Reuses the cached address unless force is true; a null result is not cached, so it is
		// searched for again next time.
		if ((gateway != null) && !force) return gateway;
		
		try{
			// -d skips name resolution and -h 1 limits the trace to one hop, so the only hop
			// reported is the first router on the way to 1.1.1.1.
			String[] commands = new String[]{"tracert.exe", "-d", "-h", "1", "1.1.1.1"};
			Process proc = Runtime.getRuntime().exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// Matches four dotted decimal octets in the range 0 to 255.
			final Pattern ipv4 = Pattern.compile("((25[0-5]|(2[0-4]|1\\d|[1-9]|)\\d)\\.?\\b){4}");
			String line;
			
			//  lecture reponses tracert :
			while ((line = stdInput.readLine()) != null){
				// Only hop lines carry " ms " timings; this skips the header, which also contains
				// the target address.
				if (!line.contains(" ms ")) continue;
				Matcher match = ipv4.matcher(line);

				if (match.find()) {
					gateway = InetAddress.getByName(match.group());
					return gateway;
				}
			}
			// Reached when no hop line held an address, for example when the hop timed out.
			return null;
			
		}catch (Exception ex){
			throw new Exception("Erreur recherche passerelle IP : " + ex, ex);
		}
	}
	
}
