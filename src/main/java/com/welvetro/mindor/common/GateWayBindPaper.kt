/*
 * Copies each element's unicast and groups into a PaperNoteWrap list and serializes that list to
 * JSON. It stores the JSON on the paper, wraps it with the gateway and the paper's unicast, then
 * POSTs it synchronously and closes the response unread.
 */
package com.welvetro.mindor.common

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.NoteGroupWrap
import com.welvetro.mindor.entity.NotePaper
import com.welvetro.mindor.entity.PaperNoteWrap

/**
 * 网关 修改 情景贴
 */
suspend fun gateWayBindPaper(
    elements: List<GateElement?>?,
    gateway: String?,
    paper: NotePaper?
) {
    val paperNoteWraps: MutableList<PaperNoteWrap?> = ArrayList<PaperNoteWrap?>()
    // A null list or a null entry throws a NullPointerException. An empty list gives the JSON
    // "[]".
    for (element in elements!!) {
        val paperNoteWrap = PaperNoteWrap()
        paperNoteWrap.unicast = element!!.unicast
        paperNoteWrap.groups = element.groups
        paperNoteWraps.add(paperNoteWrap)
    }
    val json = Gson().toJson(paperNoteWraps)
    val noteGroupWrap = NoteGroupWrap()
    noteGroupWrap.gateway = gateway
    noteGroupWrap.unicast = paper!!.unicast
    noteGroupWrap.nodes = json
    // The caller's paper object gets the new nodes before the request is sent, so it stays changed
    // even if the POST throws.
    paper.nodes = json
    println("nodes json $json")
    OkGo.post<Any>("https://prod.vendor.example/api/vendor/gw/controlGatewayDevicePasterNode")
        .params("data", Gson().toJson(noteGroupWrap))
        .execute()
        .close()
}
