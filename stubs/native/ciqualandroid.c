/*
 * Stand-in for the SDK's native record writer library.
 *
 * Each native call appends one text line: the record kind, then every value in argument order,
 * separated by ';'. Arrays are written as their elements joined by ','; a null string is written
 * as nothing. Lines go to the file named by the CYSAVAN_DOT_FILE environment variable, or to
 * standard output when it is unset or cannot be opened.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define SEP ';'

/* A line is built in memory and then written with one call, so lines from several threads do not
 * mix. */
typedef struct {
	FILE *o;
	char *buf;
	size_t len;
} line;

static FILE *begin(line *l, const char *kind)
{
	l->o = open_memstream(&l->buf, &l->len);
	fputs(kind, l->o);
	return l->o;
}

static void end(line *l)
{
	const char *path = getenv("CYSAVAN_DOT_FILE");
	FILE *out = NULL;

	fputc('\n', l->o);
	fclose(l->o);
	if (path != NULL && *path != '\0')
		out = fopen(path, "a");
	fwrite(l->buf, 1, l->len, out != NULL ? out : stdout);
	if (out != NULL)
		fclose(out);
	else
		fflush(stdout);
	free(l->buf);
}

static void I(FILE *o, jlong v)
{
	fprintf(o, "%c%lld", SEP, (long long) v);
}

static void S(JNIEnv *env, FILE *o, jstring s)
{
	const char *c;

	fputc(SEP, o);
	if (s == NULL)
		return;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c != NULL) {
		fputs(c, o);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
}

static void IA(JNIEnv *env, FILE *o, jintArray a)
{
	jsize i, n = (a == NULL) ? 0 : (*env)->GetArrayLength(env, a);
	jint *v = (n > 0) ? (*env)->GetIntArrayElements(env, a, NULL) : NULL;

	fputc(SEP, o);
	for (i = 0; v != NULL && i < n; i++)
		fprintf(o, i ? ",%d" : "%d", (int) v[i]);
	if (v != NULL)
		(*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
}

static void CA(JNIEnv *env, FILE *o, jcharArray a)
{
	jsize i, n = (a == NULL) ? 0 : (*env)->GetArrayLength(env, a);
	jchar *v = (n > 0) ? (*env)->GetCharArrayElements(env, a, NULL) : NULL;

	fputc(SEP, o);
	for (i = 0; v != NULL && i < n; i++)
		fprintf(o, i ? ",%u" : "%u", (unsigned) v[i]);
	if (v != NULL)
		(*env)->ReleaseCharArrayElements(env, a, v, JNI_ABORT);
}

JNIEXPORT void JNICALL
Java_com_cysavan_android_persistence_dottypes_HandsetRecord_writeHandsetDotRecord(JNIEnv *env, jobject self,
		jint observationTime, jstring make, jstring model, jstring firmwareVersion, jstring imei,
		jstring imsi, jstring clientVersion, jstring hardwareId, jstring esn, jstring meid,
		jstring min, jstring nai, jstring groupId, jstring wimaxMac, jstring installationId)
{
	line l;
	FILE *o = begin(&l, "HANDSET");
	I(o, observationTime);
	S(env, o, make); S(env, o, model); S(env, o, firmwareVersion); S(env, o, imei);
	S(env, o, imsi); S(env, o, clientVersion); S(env, o, hardwareId); S(env, o, esn);
	S(env, o, meid); S(env, o, min); S(env, o, nai); S(env, o, groupId); S(env, o, wimaxMac);
	S(env, o, installationId);
	end(&l);
}

JNIEXPORT void JNICALL
Java_com_cysavan_android_persistence_dottypes_PlatformRecord_writePlatformDotRecord(JNIEnv *env, jobject self,
		jint observationTime, jstring osName, jstring osVersion, jstring osBuild, jstring systemMake,
		jstring systemModel, jstring cpuName, jint systemMemory, jstring hardwareId,
		jstring installationId)
{
	line l;
	FILE *o = begin(&l, "PLATFORM");
	I(o, observationTime);
	S(env, o, osName); S(env, o, osVersion); S(env, o, osBuild); S(env, o, systemMake);
	S(env, o, systemModel); S(env, o, cpuName);
	I(o, systemMemory);
	S(env, o, hardwareId); S(env, o, installationId);
	end(&l);
}

JNIEXPORT void JNICALL
Java_com_cysavan_android_persistence_dottypes_CellRecord_writeCellDotRecord(JNIEnv *env, jobject self,
		jint rt, jint observations, jint secsInCell, jchar rc, jint operatorId, jint lac, jint cellId,
		jint accessTechnology, jint newOperatorId, jint newLac, jint newCellId,
		jint newAccessTechnology, jint primaryScramblingCode, jint scramblingCodeCount,
		jint scramblingChangeCount, jintArray scramblingCodes, jchar co,
		jint ri, jint ra, jint rx, jint rs, jbyte ei, jbyte ea, jbyte ex, jint es,
		jint ci, jint ca, jint cx, jint cs, jcharArray sectorId, jint subnetMask, jint cc, jint po)
{
	line l;
	FILE *o = begin(&l, "CELL");
	I(o, rt); I(o, observations); I(o, secsInCell); I(o, rc); I(o, operatorId); I(o, lac);
	I(o, cellId); I(o, accessTechnology); I(o, newOperatorId); I(o, newLac); I(o, newCellId);
	I(o, newAccessTechnology); I(o, primaryScramblingCode); I(o, scramblingCodeCount);
	I(o, scramblingChangeCount);
	IA(env, o, scramblingCodes);
	I(o, co);
	I(o, ri); I(o, ra); I(o, rx); I(o, rs);
	I(o, ei); I(o, ea); I(o, ex); I(o, es);
	I(o, ci); I(o, ca); I(o, cx); I(o, cs);
	CA(env, o, sectorId);
	I(o, subnetMask); I(o, cc); I(o, po);
	end(&l);
}

JNIEXPORT void JNICALL
Java_com_cysavan_android_persistence_dottypes_ConnectionRecord_writeConnectionDotRecord(JNIEnv *env, jobject self,
		jint observationTime, jint durationSoFar, jint durationFinal, jint operatorId,
		jint initialLac, jint initialCellId, jint initialAccessTech,
		jint terminalLac, jint terminalCellId, jint terminalAccessTech,
		jint rssiMax, jint rssiMin, jint rssiAvg, jbyte reason, jbyte tissCount, jbyte debug,
		jint pdpConnectionId, jint pdpType, jint pdpDataCompression, jint pdpHeaderCompression,
		jstring apn, jstring pdpIpAddress, jint modemTermError, jint firstDataTime, jint lastDataTime,
		jint totalRxBytesUpper, jint totalRxBytesLower, jint rxBytesUpper, jint rxBytesLower,
		jint totalRxPacketsUpper, jint totalRxPacketsLower, jint rxPacketsUpper, jint rxPacketsLower,
		jint totalTxBytesUpper, jint totalTxBytesLower, jint txBytesUpper, jint txBytesLower,
		jint totalTxPacketsUpper, jint totalTxPacketsLower, jint txPacketsUpper, jint txPacketsLower,
		jint rxSessionDuration, jint rxBitsPerSecAvg, jint rxBitsPerSecMax, jint rxBitsPerSecMin,
		jint txSessionDuration, jint txBitsPerSecAvg, jint txBitsPerSecMax, jint txBitsPerSecMin)
{
	line l;
	FILE *o = begin(&l, "CONNECTION");
	I(o, observationTime); I(o, durationSoFar); I(o, durationFinal); I(o, operatorId);
	I(o, initialLac); I(o, initialCellId); I(o, initialAccessTech);
	I(o, terminalLac); I(o, terminalCellId); I(o, terminalAccessTech);
	I(o, rssiMax); I(o, rssiMin); I(o, rssiAvg); I(o, reason); I(o, tissCount); I(o, debug);
	I(o, pdpConnectionId); I(o, pdpType); I(o, pdpDataCompression); I(o, pdpHeaderCompression);
	S(env, o, apn); S(env, o, pdpIpAddress);
	I(o, modemTermError); I(o, firstDataTime); I(o, lastDataTime);
	I(o, totalRxBytesUpper); I(o, totalRxBytesLower); I(o, rxBytesUpper); I(o, rxBytesLower);
	I(o, totalRxPacketsUpper); I(o, totalRxPacketsLower); I(o, rxPacketsUpper); I(o, rxPacketsLower);
	I(o, totalTxBytesUpper); I(o, totalTxBytesLower); I(o, txBytesUpper); I(o, txBytesLower);
	I(o, totalTxPacketsUpper); I(o, totalTxPacketsLower); I(o, txPacketsUpper); I(o, txPacketsLower);
	I(o, rxSessionDuration); I(o, rxBitsPerSecAvg); I(o, rxBitsPerSecMax); I(o, rxBitsPerSecMin);
	I(o, txSessionDuration); I(o, txBitsPerSecAvg); I(o, txBitsPerSecMax); I(o, txBitsPerSecMin);
	end(&l);
}

JNIEXPORT void JNICALL
Java_com_cysavan_android_persistence_dottypes_CallRecord_writeCallDotRecord(JNIEnv *env, jobject self,
		jint startTime, jint endTime, jint answerDelay, jint duration, jint accessTechChanges,
		jint cellChanges, jint duration2G, jint duration3G, jint durationLowSignal,
		jint direction, jint type, jint reason,
		jint startAccessTech, jint startGmmActivityId, jint startGmmRoaming, jstring startMCC,
		jstring startMNC, jint startGmmOne, jint startGmmTwo, jint startGmmThree,
		jint startRssi, jint startEci0,
		jint duringAccessTech, jint duringGmmActivityId, jint duringGmmRoaming, jstring duringMCC,
		jstring duringMNC, jint duringGmmOne, jint duringGmmTwo, jint duringGmmThree,
		jint duringRssi, jint duringEci0,
		jint endAccessTech, jint endGmmActivityId, jint endGmmRoaming, jstring endMCC,
		jstring endMNC, jint endGmmOne, jint endGmmTwo, jint endGmmThree,
		jint endRssi, jint endEci0)
{
	line l;
	FILE *o = begin(&l, "CALL");
	I(o, startTime); I(o, endTime); I(o, answerDelay); I(o, duration); I(o, accessTechChanges);
	I(o, cellChanges); I(o, duration2G); I(o, duration3G); I(o, durationLowSignal);
	I(o, direction); I(o, type); I(o, reason);
	I(o, startAccessTech); I(o, startGmmActivityId); I(o, startGmmRoaming);
	S(env, o, startMCC); S(env, o, startMNC);
	I(o, startGmmOne); I(o, startGmmTwo); I(o, startGmmThree); I(o, startRssi); I(o, startEci0);
	I(o, duringAccessTech); I(o, duringGmmActivityId); I(o, duringGmmRoaming);
	S(env, o, duringMCC); S(env, o, duringMNC);
	I(o, duringGmmOne); I(o, duringGmmTwo); I(o, duringGmmThree); I(o, duringRssi); I(o, duringEci0);
	I(o, endAccessTech); I(o, endGmmActivityId); I(o, endGmmRoaming);
	S(env, o, endMCC); S(env, o, endMNC);
	I(o, endGmmOne); I(o, endGmmTwo); I(o, endGmmThree); I(o, endRssi); I(o, endEci0);
	end(&l);
}

JNIEXPORT void JNICALL
Java_com_cysavan_android_library_SpeedTest_SpeedTestConfig_setThroughputTestTuning(JNIEnv *env, jobject self,
		jint sendSocketBufferMinimum, jint sendSocketBufferMaximum, jint sendSocketBufferFraction,
		jint updateProgressClock, jint countMinPercentile, jint countMaxPercentile)
{
	line l;
	FILE *o = begin(&l, "TUNING");
	I(o, sendSocketBufferMinimum); I(o, sendSocketBufferMaximum); I(o, sendSocketBufferFraction);
	I(o, updateProgressClock); I(o, countMinPercentile); I(o, countMaxPercentile);
	end(&l);
}
