/*
 * Declares VoiceSetActivity, a TitleBarActivity with no members of its own.
 */
package com.example.rcui

import com.braderio.base.components.TitleBarActivity

class VoiceSetActivity : TitleBarActivity()
