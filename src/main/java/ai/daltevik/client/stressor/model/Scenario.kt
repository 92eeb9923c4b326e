package ai.daltevik.client.stressor.model

class Scenario(val items: List<String>)
