// Stand-in for the TikTok Business SDK's ViewContent event builder.
package com.tiktok.appevents.contents

import com.tiktok.appevents.base.TTBaseEvent

object TTViewContentEvent {
  fun newBuilder(eventId: String) = TTBaseEvent.newBuilder("ViewContent", eventId)
}
