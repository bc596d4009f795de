package com.welvetro.mindor.business.camera

import org.json.JSONArray
import org.json.JSONObject

/**
 * A camera's "NetUse.DigitalHumanAbility" reply: whether it detects people and what an alarm may
 * set off. The value under the config name is one object, or an array with one per channel.
 */
class DigitalHumanAbility {
    private var ability = JSONObject()

    /**
     * A null json, a missing name, a channel out of range or a wrong type returns false and leaves
     * the previous ability unchanged.
     */
    fun onParse(json: String?, name: String, channel: Int): Boolean = try {
        val value = JSONObject(json!!).get(name)
        ability = if (value is JSONArray) value.getJSONObject(channel) else value as JSONObject
        true
    } catch (e: Exception) {
        false
    }

    /**
     * optBoolean gives false for a missing key, so before a successful parse every feature reads
     * as unsupported.
     */
    fun isHumanDection() = ability.optBoolean("HumanDection")

    fun isSupportAlarmLinkLight() = ability.optBoolean("SupportAlarmLinkLight")

    fun isSupportAlarmVoiceTips() = ability.optBoolean("SupportAlarmVoiceTips")
}
