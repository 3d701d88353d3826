/*
 * Stand-in for the native app-store libraries (ClassLibrary1.dll behind RequestReviewLibrary on
 * Windows, libSH3DBridge.dylib behind SH3DBridge on macOS), which can't be had here. It exports
 * only the functions that the add-on classes call, and each prints what it was asked. It sells
 * nothing.
 */
#include <stdbool.h>
#include <stdio.h>

typedef void (*review_callback)(const char *message, bool success);

static void say(const char *request, const char *argument) {
  printf("Native stand-in asked: %s%s\n", request, argument);
  fflush(stdout);
}

void requestReview(bool shouldUseWindowsReviewApi, review_callback callback) {
  say("requestReview, store review API ", shouldUseWindowsReviewApi ? "on" : "off");
  if (callback != NULL) {
    callback("review requested", true);
  }
}

void openStore(void) {
  say("openStore", "");
}

void openAppStoreReview(void) {
  say("openAppStoreReview", "");
}

void openAppStoreRating(void) {
  say("openAppStoreRating", "");
}

void openURL(const char *url) {
  say("openURL ", url);
}
