/*
 * A plain stand-in for the game's native library, libconcussionboxing, which is the game engine
 * and is not rebuilt here. It implements only the native methods that ConcussionActivity calls,
 * with plain rules: a title screen and a fight, two sounds and their play queue, the sticks
 * polled as the engine polls them, and one request. It reports each call it receives, but for
 * the per-frame ones, through android.util.Log under the tag "concussionboxing".
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(name) Java_landario_sports_concussionboxing_ConcussionActivity_##name

enum { TITLE, FIGHT };
enum { MUSIC, PUNCH, SOUND_COUNT };
enum { MENU_BUTTON = 8, QUEUE_SIZE = 64 };

static const char *SoundPath[SOUND_COUNT] = { "Sound/Music.wav", "Sound/Punch.wav" };
static const int SoundLoop[SOUND_COUNT] = { 1, 0 };
static int SoundFetched[SOUND_COUNT];
static jweak SoundHost;

typedef struct {
	int ID, IsPlay, IsStop, IsAdjust;
	double v, Rate;
} Play;

static struct {
	int Created, Paused, Screen, Quit;
	int HasGraphics, Width, Height, Tablet, Ouya;
	Play Queue[QUEUE_SIZE];
	int QueueSize;
	double MusicVolume;
	int Request;
} Game;

static void Report(JNIEnv *env, const char *format, ...)
{
	char text[256];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "concussionboxing");
	jstring message = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, message);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static int Running(void)
{
	return Game.Created && !Game.Paused;
}

static void Queue(int id, int play, int stop, int adjust, double v)
{
	if (Game.QueueSize == QUEUE_SIZE)
		return;
	Play p = { id, play, stop, adjust, v, 1.0 };
	Game.Queue[Game.QueueSize++] = p;
}

/* A tap or button 0: the title enters the fight, the fight throws a punch. */
static void Press(void)
{
	if (!Running())
		return;
	if (Game.Screen == TITLE)
	{
		Game.Screen = FIGHT;
		Game.MusicVolume = 1.0;
		Queue(MUSIC, 1, 0, 0, Game.MusicVolume);
	}
	else
		Queue(PUNCH, 1, 0, 0, 1.0);
}

JNIEXPORT void JNICALL FN(SetConcussion)(JNIEnv *env, jobject self)
{
	Report(env, "SetConcussion()");
	Game.Created = 1;
	Game.Paused = 0;
	Game.Screen = TITLE;
	Game.Quit = 0;
	Game.QueueSize = 0;
	Game.MusicVolume = 0;
	Game.Request = 0;
}

JNIEXPORT void JNICALL FN(DeleteConcussion)(JNIEnv *env, jobject self)
{
	Report(env, "DeleteConcussion()");
	Game.Created = 0;
}

JNIEXPORT void JNICALL FN(InitializeGraphics3D)(JNIEnv *env, jobject self, jint width, jint height, jboolean tablet, jboolean ouya)
{
	Report(env, "InitializeGraphics3D(%d, %d, %d, %d)", width, height, tablet, ouya);
	Game.HasGraphics = 1;
	Game.Width = width;
	Game.Height = height;
	Game.Tablet = tablet;
	Game.Ouya = ouya;
}

JNIEXPORT void JNICALL FN(DeleteGraphics3D)(JNIEnv *env, jobject self)
{
	Report(env, "DeleteGraphics3D()");
	Game.HasGraphics = 0;
	Game.Width = Game.Height = Game.Tablet = Game.Ouya = 0;
}

JNIEXPORT jboolean JNICALL FN(IsGameInit)(JNIEnv *env, jobject self)
{
	return Game.Created && Game.HasGraphics;
}

JNIEXPORT void JNICALL FN(PauseNative)(JNIEnv *env, jobject self)
{
	Report(env, "PauseNative()");
	Game.Paused = 1;
}

JNIEXPORT void JNICALL FN(ResumeNative)(JNIEnv *env, jobject self)
{
	Report(env, "ResumeNative()");
	Game.Paused = 0;
}

JNIEXPORT void JNICALL FN(Render)(JNIEnv *env, jobject self, jdouble time)
{
}

JNIEXPORT void JNICALL FN(ResourceUpdate)(JNIEnv *env, jobject self)
{
}

/* Polls the sticks of players 0 to 3; an axis within the dead zone counts as 0. */
JNIEXPORT jboolean JNICALL FN(RenderUpdate)(JNIEnv *env, jobject self, jdouble time)
{
	if (!Running())
		return JNI_FALSE;
	jclass activity = (*env)->GetObjectClass(env, self);
	jmethodID deadZone = (*env)->GetMethodID(env, activity, "GetDeadZone", "()F");
	jmethodID xAxis = (*env)->GetMethodID(env, activity, "GetXAxis", "(ZI)F");
	jmethodID yAxis = (*env)->GetMethodID(env, activity, "GetYAxis", "(ZI)F");
	jmethodID dPadX = (*env)->GetMethodID(env, activity, "HandleDPadX", "(FI)V");
	jmethodID dPadY = (*env)->GetMethodID(env, activity, "HandleDPadY", "(FI)V");
	float dead = (*env)->CallFloatMethod(env, self, deadZone);
	for (int player = 0; player < 4; ++player)
	{
		float x = (*env)->CallFloatMethod(env, self, xAxis, JNI_TRUE, player);
		float y = (*env)->CallFloatMethod(env, self, yAxis, JNI_TRUE, player);
		(*env)->CallVoidMethod(env, self, dPadX, (jfloat)(fabsf(x) > dead ? x : 0), player);
		(*env)->CallVoidMethod(env, self, dPadY, (jfloat)(fabsf(y) > dead ? y : 0), player);
	}
	(*env)->DeleteLocalRef(env, activity);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(Hold)(JNIEnv *env, jobject self, jdouble x, jdouble y, jint selected)
{
	Report(env, "Hold(%.1f, %.1f, %d)", x, y, selected);
}

JNIEXPORT void JNICALL FN(Hold2)(JNIEnv *env, jobject self, jdouble x, jdouble y, jboolean drag)
{
	Report(env, "Hold2(%.1f, %.1f, %d)", x, y, drag);
}

JNIEXPORT void JNICALL FN(ReleaseTouch)(JNIEnv *env, jobject self, jdouble x, jdouble y, jint selected)
{
	Report(env, "ReleaseTouch(%.1f, %.1f, %d)", x, y, selected);
}

JNIEXPORT void JNICALL FN(ReleaseTouch2)(JNIEnv *env, jobject self, jdouble x, jdouble y)
{
	Report(env, "ReleaseTouch2(%.1f, %.1f)", x, y);
	Press();
}

/* The pinch moves the music volume, kept within 0 to 1. */
JNIEXPORT void JNICALL FN(Scroll)(JNIEnv *env, jobject self, jdouble x)
{
	Report(env, "Scroll(%.2f)", x);
	if (!Running())
		return;
	Game.MusicVolume = fmin(fmax(Game.MusicVolume + x / 100.0, 0.0), 1.0);
	Queue(MUSIC, 0, 0, 1, Game.MusicVolume);
}

/* The back release leaves the fight for the title, and on the title quits. */
JNIEXPORT void JNICALL FN(HoldBack)(JNIEnv *env, jobject self, jboolean swipe)
{
	Report(env, "HoldBack(%d)", swipe);
	if (swipe || !Running())
		return;
	if (Game.Screen == FIGHT)
	{
		Game.Screen = TITLE;
		Queue(MUSIC, 0, 1, 0, 0);
	}
	else
		Game.Quit = 1;
}

JNIEXPORT jboolean JNICALL FN(IsQuit)(JNIEnv *env, jobject self)
{
	return Game.Quit;
}

JNIEXPORT void JNICALL FN(GamepadKeyDown)(JNIEnv *env, jobject self, jint which, jint controller)
{
	Report(env, "GamepadKeyDown(%d, %d)", which, controller);
	if (which == 0)
		Press();
	else if (which == MENU_BUTTON && Running())
		Game.Request = 1;
}

JNIEXPORT void JNICALL FN(GamepadKeyUp)(JNIEnv *env, jobject self, jint which, jint controller)
{
	Report(env, "GamepadKeyUp(%d, %d)", which, controller);
}

JNIEXPORT void JNICALL FN(SensorRotate)(JNIEnv *env, jobject self, jdouble x, jdouble y, jdouble z)
{
	Report(env, "SensorRotate(%.2f, %.2f, %.2f)", x, y, z);
}

JNIEXPORT jint JNICALL FN(SoundListSize)(JNIEnv *env, jobject self)
{
	return SOUND_COUNT;
}

/* Sounds are fetched once for each activity that hosts the game, however often it is rebuilt. */
JNIEXPORT jboolean JNICALL FN(SoundLoad)(JNIEnv *env, jobject self, jint index)
{
	if (!(*env)->IsSameObject(env, SoundHost, self))
	{
		if (SoundHost)
			(*env)->DeleteWeakGlobalRef(env, SoundHost);
		SoundHost = (*env)->NewWeakGlobalRef(env, self);
		for (int i = 0; i < SOUND_COUNT; ++i)
			SoundFetched[i] = 0;
	}
	return index >= 0 && index < SOUND_COUNT && SoundFetched[index];
}

/* Fills a SoundNode: ID, Path and IsLoop. */
JNIEXPORT void JNICALL FN(GetSound)(JNIEnv *env, jobject self, jobject node, jint index)
{
	if (index < 0 || index >= SOUND_COUNT)
		return;
	jclass type = (*env)->GetObjectClass(env, node);
	jstring path = (*env)->NewStringUTF(env, SoundPath[index]);
	(*env)->SetIntField(env, node, (*env)->GetFieldID(env, type, "ID", "I"), index);
	(*env)->SetObjectField(env, node, (*env)->GetFieldID(env, type, "Path", "Ljava/lang/String;"), path);
	(*env)->SetBooleanField(env, node, (*env)->GetFieldID(env, type, "IsLoop", "Z"), SoundLoop[index]);
	(*env)->DeleteLocalRef(env, path);
	(*env)->DeleteLocalRef(env, type);
	SoundFetched[index] = 1;
}

JNIEXPORT jint JNICALL FN(PlayListSize)(JNIEnv *env, jobject self)
{
	return Game.QueueSize;
}

/* Fills a PlayNode: ID, IsPlay, IsStop, IsAdjust, v and Rate. */
JNIEXPORT void JNICALL FN(GetPlay)(JNIEnv *env, jobject self, jobject node, jint index)
{
	if (index < 0 || index >= Game.QueueSize)
		return;
	Play *p = &Game.Queue[index];
	jclass type = (*env)->GetObjectClass(env, node);
	(*env)->SetIntField(env, node, (*env)->GetFieldID(env, type, "ID", "I"), p->ID);
	(*env)->SetBooleanField(env, node, (*env)->GetFieldID(env, type, "IsPlay", "Z"), p->IsPlay);
	(*env)->SetBooleanField(env, node, (*env)->GetFieldID(env, type, "IsStop", "Z"), p->IsStop);
	(*env)->SetBooleanField(env, node, (*env)->GetFieldID(env, type, "IsAdjust", "Z"), p->IsAdjust);
	(*env)->SetDoubleField(env, node, (*env)->GetFieldID(env, type, "v", "D"), p->v);
	(*env)->SetDoubleField(env, node, (*env)->GetFieldID(env, type, "Rate", "D"), p->Rate);
	(*env)->DeleteLocalRef(env, type);
}

JNIEXPORT void JNICALL FN(ClearPlay)(JNIEnv *env, jobject self)
{
	Game.QueueSize = 0;
}

JNIEXPORT jboolean JNICALL FN(GetRequest)(JNIEnv *env, jobject self)
{
	return Game.Request;
}

JNIEXPORT jstring JNICALL FN(GetRequestString)(JNIEnv *env, jobject self)
{
	Report(env, "GetRequestString()");
	Game.Request = 0;
	return (*env)->NewStringUTF(env, "Menu");
}

JNIEXPORT void JNICALL FN(FillRequest)(JNIEnv *env, jobject self, jstring path)
{
	const char *answer = (*env)->GetStringUTFChars(env, path, NULL);
	Report(env, "FillRequest(%s)", answer);
	(*env)->ReleaseStringUTFChars(env, path, answer);
}
