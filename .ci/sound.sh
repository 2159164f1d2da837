#!/usr/bin/env bash
# Gives Java Sound an output line on a machine without a sound card: a PulseAudio null sink from
# Debian's packages, with ALSA's default PCM (which Java Sound opens on Linux) routed to PulseAudio.
# Sourced by .ci/run (or run on its own); needs root for apt-get and /etc/asound.conf.
# Afterwards the sink's monitor can be recorded with: parec -d ci_null.monitor

_sound_setup()
{
	if ! command -v pulseaudio >/dev/null 2>&1 || ! command -v pactl >/dev/null 2>&1 \
		|| ! dpkg -s libasound2-plugins >/dev/null 2>&1; then
		apt-get update -qq
		DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends \
			pulseaudio pulseaudio-utils libasound2-plugins >/dev/null
	fi

	# ALSA's default devices go to PulseAudio (the pulse plugin of libasound2-plugins).
	if ! grep -qs 'type pulse' /etc/asound.conf; then
		printf 'pcm.!default {\n\ttype pulse\n}\nctl.!default {\n\ttype pulse\n}\n' >> /etc/asound.conf
	fi

	# A per-user daemon also runs as root; it never exits when idle.
	if ! pactl info >/dev/null 2>&1; then
		pulseaudio --daemonize=yes --system=false --exit-idle-time=-1 --disallow-exit=yes \
			--log-target=syslog >/dev/null 2>&1 || true
		for _i in 1 2 3 4 5 6 7 8 9 10; do
			pactl info >/dev/null 2>&1 && break
			sleep 0.5
		done
	fi

	if ! pactl list short sinks 2>/dev/null | grep -q 'ci_null'; then
		pactl load-module module-null-sink sink_name=ci_null \
			sink_properties=device.description=ci_null >/dev/null
	fi
	pactl set-default-sink ci_null
}

if _sound_setup; then
	echo "sound: PulseAudio null sink ci_null is the default output"
else
	echo "sound: no PulseAudio null sink; playback tests will be skipped" >&2
fi
unset -f _sound_setup
true
