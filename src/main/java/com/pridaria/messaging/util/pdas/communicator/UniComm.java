/*
 * Spreads jobs over up to eight Communicator channels, sending each job to the least loaded
 * channel within the job's allowed range. open, close, clearQueue and setParam are applied to
 * every configured channel in index order.
 */
package com.pridaria.messaging.util.pdas.communicator;

import com.pridaria.messaging.util.CommunicationException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.pdas.statemachine.IJob;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 Класс покрывает открытые каналы связи к серверу.
 Все посылаемые сервису команды проходят через соответствующий канал в зависимости
 от загрузки
 */
public class UniComm {
	private final static Log moLogger = LogFactory.getLog(UniComm.class);

	private Communicator[] mChannel;
	private int mChannels;
	/**
	 * The array is always this size, but only the first mChannels slots are filled.
	 */
	private static final int MAX_CHANNELS = 8;

	public UniComm(IMessageReceiver aReceiver, ICommStatusListener aCommStatusListener, ConParams aConParams) {
		// A non-numeric value throws NumberFormatException; other values are clamped to between 1
		// and 8.
		mChannels = Integer.parseInt(aConParams.getOptionalParameter("communication-channels","1"));
		if (mChannels <= 0) {
			mChannels = 1;
		}
		if (mChannels > MAX_CHANNELS) {
			mChannels = MAX_CHANNELS;
		}

		mChannel = new Communicator[MAX_CHANNELS];
		for (int i = 0; i < mChannels; i++) {
			mChannel[i] = new Communicator(aReceiver, aCommStatusListener, aConParams, i);
		}
	}

	/**
	 * Leaves mChannels at 0 and every slot null, so open, close and addJobs act on no channel, and
	 * isOpened and getCommunicator would touch a null slot.
	 */
	public UniComm() {
		mChannel = new Communicator[MAX_CHANNELS];
	}

	public void addJobs(Vector aJobs) {
		moLogger.debug("UniComm::addJobs Size="+aJobs.size());

		int i;
		Communicator communicator;
		for (i = 0; i < aJobs.size(); i++) {
			IJob job = (IJob)aJobs.elementAt(i);
			if (job != null) {
				communicator = getCommunicator(
						job.getCommChannelFirst(), job.getCommChannelLast());
					communicator.addJob(job);
			}
		}

		// i counts every element of aJobs, null ones included, so each non-empty call forces all
		// channels, not only those that got jobs.
		if (i > 0) {
			for ( i= 0; i < mChannels; i++) {
				mChannel[i].force();
			}
		}
		moLogger.debug("UniComm::addJobs Exit");
	}

	public boolean clearQueue() {
		boolean busy = false;
		for (int i = 0; i < mChannels; i++) {
			// True if any channel still has a batch in flight.
			busy |= mChannel[i].clearQueue();
		}
		return busy;
	}

	public void close () throws CommunicationException {
		for (int i = 0; i < mChannels; i++) {
			mChannel[i].close();
		}
	}

	/**
	 * A first index below 0 becomes 0, one at or past mChannels becomes the last channel, and an
	 * out-of-range last index becomes the last channel. The score is queue size plus 1000 when
	 * busy, and the lowest score wins, with ties going to the lower index. Example: scores 1003, 5
	 * and 5 pick channel 1. If the first index is above the last, the loop doesn't run and the
	 * first channel is returned.
	 */
	public Communicator getCommunicator(int aFirst, int aLast) {
		int f = 0;
		int l = mChannels-1;
		if (aFirst >= mChannels) {
			f = mChannels-1;
		} else if (aFirst >= 0) {
			f = aFirst;
		}
		if (aLast >= 0 && aLast < mChannels) {
			l = aLast;
		}

		int busy = mChannel[f].getQueueSize() + (mChannel[f].isBusy() ? 1000 : 0);
		int ind = f;
		int tmp;
		while (f <=l ) {
			tmp = mChannel[f].getQueueSize() + (mChannel[f].isBusy() ? 1000 : 0);
			if (tmp < busy) {
				busy = tmp;
				ind  = f;
			}
			f++;
		}
		return mChannel[ind];
	}

	public boolean isOpened() {
		// Reports channel 0 only.
		return mChannel[0].isOpened();
	}

	public boolean open() throws CommunicationException {
		boolean opened = mChannels > 0;
		for (int i = 0; i < mChannels; i++) {
			// Each result overwrites the last, so the return value is the last channel's result;
			// an exception stops the remaining channels from opening.
			opened = mChannel[i].open();
		}
		return opened;
	}

	public void setParam(String aName, String aValue) {
		for (int i = 0; i < mChannels; i++) {
			mChannel[i].setParam(aName, aValue);
		}
	}
}
