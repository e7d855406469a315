package sound

import net.syvovel.meditationsounds.R

/**
 * The gong sounds to pick from; the id is the sound's raw resource.
 */
enum class GongSound(val id: Int) {
    GONG(R.raw.gong_bell),
    BELL(R.raw.bell),
    BOWL(R.raw.singing_bowl);

    companion object {
        fun fromId(id: Int): GongSound? = values().firstOrNull { it.id == id }
    }
}
