package com.dorlatro.medpro;

/**
 * How the {@link AudioMixer} combines its inputs.
 */
public enum AudioMixerMode
{
	/** Additive: the samples of all inputs are summed and clipped. */
	AEW
}
