/*
 * Runs a polling consumer on its own daemon thread: subscribe starts a loop that calls fetch,
 * passes each record to onMessage, and commits the ones it accepts. Empty fetches and failures
 * both sleep with a growing delay, but only failures count toward maxRetry. Going over that limit,
 * or a retry that throws, stops the loop. Subclasses supply fetching, handling, offsets and
 * commits, and unSubscribe clears the run flag and stops the thread.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.CaseInsensitiveKeyMap;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MessageReader<K, V> 
{
	private static final int DEFAULT_MAX_RETRY = 5;
	private static final int INITIAL_RETRY_DELAY = 1000;
	private static final int MAXIMUM_RETRY_DELAY = 60 * 1000;

	private static final long DEFAULT_FETCH_TIMEOUT = 500;

	private static final Logger LOGGER = Logger.getLogger(MessageReader.class.getName());

	/**
	 * One messenger per topic name; adding another for the same topic replaces the first.
	 */
	protected Map<String, Messenger> messengers = new CaseInsensitiveKeyMap<String, Messenger>();

	protected List<String> topics = null;
	
	/**
	 * Stored for subclasses; the loop in this class does not read it.
	 */
	protected long fetchTimeout = DEFAULT_FETCH_TIMEOUT;
	
	protected String serviceName = null;

	private int maxRetry = DEFAULT_MAX_RETRY;
	/**
	 * retryCount, currentDelay and previousDelay change only on the consumer thread.
	 */
	private int retryCount = 0;
	private int currentDelay = INITIAL_RETRY_DELAY;

	private int previousDelay = 0;

	protected abstract List<MessageRecord<K, V>> fetch() throws MessageException;
	
	protected abstract boolean onMessage(MessageRecord<K, V> data) throws MessageException;

	protected abstract MessageOffSet getOffset(TopicPartition partition);

	protected abstract void commit(MessageRecord<K, V> record);

	protected MessageReader(String serviceName, List<String> topics) throws MessageException 
	{
		this(serviceName, topics, -1);
	}

	protected MessageReader(String serviceName, List<String>  topics, int maxRetry) throws MessageException
	{
		this(serviceName, topics, maxRetry, -1);
	}

	/**
	 * Passing -1 for maxRetry or fetchTimeout keeps the default of 5 retries or 500 ms.
	 */
	protected MessageReader(String serviceName, List<String>  topics, int maxRetry, long fetchTimeout) throws MessageException
	{
		this.serviceName = serviceName;
		this.topics = topics;

		if(maxRetry != -1)
		{
			this.maxRetry = maxRetry;
		}
		
		if(fetchTimeout != -1)
		{
			this.fetchTimeout = fetchTimeout;
		}
	}

	protected MessageReader<K, V> addMessenger(Messenger messenger)
	{
		messengers.put(messenger.getTopicName(), messenger);

		return this;
	}

	private volatile boolean run = true;
	private Thread consumerThread = null;

	private final Runnable consumer = new Runnable() 
	{
		@Override
		public void run()
		{
			// run is checked before each pass, so a stop request takes effect after the current
			// execute finishes.
			while(run) 
			{
				execute();
			}
		}
	};

	private void execute()
	{
		try 
		{
			List<MessageRecord<K, V>> res = fetch();

			if(res == null || res.isEmpty())
			{
				retry(false);
			}
			else
			{
				// A non-empty fetch resets the failure count but not the backoff delay.
				retryCount = 0;
				
				for(MessageRecord<K, V> record : res)
				{
					// Records for which onMessage returns false are skipped without a commit. An
					// exception from either call abandons the rest of the batch and counts as a
					// failure.
					if(onMessage(record))
					{
						commit(record);
					}
				}
			}
		} 
		catch (Exception e)
		{
			try
			{
				LOGGER.log(Level.WARNING, "Execute failed", e);
				
				retry(true);
			} 
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "Retry failed", ex);
				
				// If retry itself throws, the loop stops.
				run = false;
			}
		}
	}

	/**
	 * Only failures count toward maxRetry. After sleeping, the consumer loop calls execute again.
	 */
	private void retry(boolean isFailure) throws Exception
	{
		// With the default of 5, failures one to five each sleep and raise retryCount to 5; the
		// sixth stops the loop without sleeping.
		if ((isFailure && retryCount >= maxRetry))
		{
			LOGGER.log(Level.SEVERE, "Max retry : {0} exceeded", maxRetry);
			
			run = false;
		} 
		else 
		{
			// Fibonacci backoff, capped at MAXIMUM_RETRY_DELAY
			int nextDelay = previousDelay + currentDelay;
			previousDelay = currentDelay;
			currentDelay = nextDelay;

			// Starting from 0 and 1000, the sleeps run 1000, 2000, 3000, 5000, 8000, 13000, 21000,
			// 34000 and 55000 ms, then stay at 60000.
			currentDelay = Math.min(currentDelay, MAXIMUM_RETRY_DELAY);

			// sleep
			try 
			{
				Thread.sleep(currentDelay);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag so code further up can see it.
				Thread.currentThread().interrupt();
			}

			if (isFailure)
			{
				retryCount++;
				
				LOGGER.log(Level.INFO, "Retrying {0} time", retryCount);
			}
		}
	}

	protected void unSubscribe()
	{
		// Clearing run first lets the loop end on its own even when stop throws. The thread
		// reference is dropped either way, so subscribe can start a new thread.
		run = false;

		if(consumerThread != null)
		{
			try 
			{
				consumerThread.stop();
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception when stoping thread", e);
			}

			consumerThread = null;
		}
	}

	public void subscribe()
	{
		// Starts only when no thread is held. After the loop stops itself on max retry, the
		// reference remains, so unSubscribe must run before subscribe can restart it.
		if (consumerThread == null)
		{
			run = true;
			consumerThread = new Thread(consumer);

			consumerThread.setName("Message Reader");
			// As a daemon, the thread does not keep the JVM alive.
			consumerThread.setDaemon(true);
			consumerThread.start();
		}
	}
}
