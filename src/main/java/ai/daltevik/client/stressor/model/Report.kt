package ai.daltevik.client.stressor.model

class Report(val workerCount: Int, val testTime: Long) {

    val startTime = System.currentTimeMillis()
    var realTime = startTime
    private val items = LinkedHashMap<String, Item>()
    val keySet: Set<String> get() = items.keys

    class Item {
        var hitCount = 0
        val codes = sortedMapOf<Int, Int>()
        var minTime = Long.MAX_VALUE
        var maxTime = 0L
        var sumTime = 0L
    }

    fun fill(hits: List<Hit>) = hits.forEach {
        items.getOrPut(it.item) { Item() }.apply {
            hitCount++
            codes[it.code] = (codes[it.code] ?: 0) + 1
            minTime = minOf(minTime, it.time)
            maxTime = maxOf(maxTime, it.time)
            sumTime += it.time
        }
    }

    fun getItem(item: String) = items.getValue(item)
}
