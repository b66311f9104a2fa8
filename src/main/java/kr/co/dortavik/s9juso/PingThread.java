/*
 * Background thread that pings the primary host while the shared JusoUtil.currentHost points away
 * from it. It retries every five seconds and switches currentHost back once the reply is ok. It
 * waits with no timeout while the primary is current or pinging is paused, so wakeUp must be
 * called after a switch or resume before checks start again.
 */
package kr.co.dortavik.s9juso;

import app.search.AddressSearchClient;

class PingThread extends Thread
{
	private volatile boolean	paused = false;
	private String		host;
	private int			port;
	private String		alternateHost;

	PingThread(String host, int port, String alternateHost)
	{
		this.host = host;
		this.port = port;
		this.alternateHost = alternateHost;
	}

	PingThread useAlternate() { JusoUtil.currentHost = alternateHost; return this; }
	PingThread useHost() { JusoUtil.currentHost = host; return this; }

	void pause()
	{
		paused = true;
	}

	void wakeUp()
	{
		synchronized (this)
		{
			paused = false;
			notifyAll();
		}
	}

	@Override
	public void run()
	{
		for(;;)
		{
			// Sleep until resumed while the primary host is in use or pinging is paused
			synchronized (this)
			{
				// currentHost must be non-null here, because this equals call sits outside the
				// try.
				if( JusoUtil.currentHost.equals(host) || paused )
				{
					try { wait(); } catch (InterruptedException ignored) {}
					continue;
				}
			}

			try
			{
				AddressSearchClient client = new AddressSearchClient(host, port);
				client.setServiceType(AddressSearchClient.ServiceType.PING);
				client.setFormat(AddressSearchClient.ResponseFormat.TEXT);

				if( client.search("ping").equals("ok") )
					useHost();
				else
				{
					useAlternate();

					synchronized (this)
					{
						try { wait(5*1000); } catch (InterruptedException ignored) {}
					}
				}
			} catch( Exception ignored )
			{
				useAlternate();

				synchronized (this)
				{
					try { wait(5*1000); } catch (InterruptedException ignoredWait) {}
				}
			}
		}
	}
}
