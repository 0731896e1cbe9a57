/*
 * Keeps an ordered list of transformers keyed by source and target class and looks them up by
 * assignability. When the source type is already assignable to the target, the identity
 * transformer is used. Otherwise the first registered entry that matches wins. Every method locks
 * the registry instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {

	public final List<TranscoderEntry> entries = new ArrayList<TranscoderEntry>();

	public synchronized ResultTransformer findTranscoder(final Class<?> sourceType, final Class<?> targetType) {
		if (targetType.isAssignableFrom(sourceType)) {
			return IdentityTransformer.getInstance();
		} else {
			// The scan follows registration order, so an earlier, broader entry shadows later
			// ones; if nothing matches, an IllegalArgumentException is thrown.
			for (final TranscoderEntry entry : entries) {
				if (entry.matches(sourceType, targetType)) {
					return entry.transcoder;
				}
			}
			throw new IllegalArgumentException("No transcoder registered to transcode from " + sourceType + " to " + targetType);
		}
	}

	public synchronized List<Class<?>> findIntermediateTypes(final Class<?> sourceType, final Class<?> targetType) {
		final List<Class<?>> types = new ArrayList<Class<?>>();
		if (targetType.isAssignableFrom(sourceType)) {
			//the intermediate type is the destination type
			types.add(targetType);
			return types;
		}
		// Collects the distinct target types of all matching entries in registration order; the
		// result is empty when none match.
		for (final TranscoderEntry entry : entries) {
			if (entry.matches(sourceType, targetType) && !types.contains(entry.targetType)) {
				types.add(entry.targetType);
			}
		}
		return types;
	}

	public synchronized void register(final Class<?> sourceType, final Class<?> targetType,
	                                  final ResultTransformer transcondec) {
		this.entries.add(new TranscoderEntry(sourceType, targetType, transcondec));
	}

	public static final class TranscoderEntry {

		public final Class<?> sourceType;
		public final Class<?> targetType;
		public final ResultTransformer transcoder;

		public TranscoderEntry(final Class<?> sourceType, final Class<?> targetType, final ResultTransformer transcoder) {
			this.sourceType = sourceType;
			this.targetType = targetType;
			this.transcoder = transcoder;
		}

		/**
		 * Example: an entry Number→String matches a request Integer→CharSequence, because Number
		 * accepts Integer and CharSequence accepts String.
		 */
		public boolean matches(final Class<?> sourceType, final Class<?> targetType) {
			return this.sourceType.isAssignableFrom(sourceType) && targetType.isAssignableFrom(this.targetType);
		}
	}
}
