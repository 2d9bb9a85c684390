/*
 * Creates a fixed set of value editors (boolean, float, integer, vector, angle, color, transform
 * and enum) plus an image label as each instance is built, and gathers every editor into the
 * EDITORS list. The enum editors take their choices from ParticleSystem.EmitType and the nested
 * RepType. All of this work is done in field initializers; the class declares no constructor or
 * methods.
 */
package it.beltevo.jupiter.particles;

import com.jmex.effects.particles.ParticleSystem;

import it.beltevo.jupiter.uicomponents.AngleEditor;
import it.beltevo.jupiter.uicomponents.BooleanEditor;
import it.beltevo.jupiter.uicomponents.ColorRGBAEditor;
import it.beltevo.jupiter.uicomponents.Editor;
import it.beltevo.jupiter.uicomponents.EnumEditor;
import it.beltevo.jupiter.uicomponents.FloatEditor;
import it.beltevo.jupiter.uicomponents.IntegerEditor;
import it.beltevo.jupiter.uicomponents.TransformEditor;
import it.beltevo.jupiter.uicomponents.Vector3fEditor;

import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

public class ParticlePanel
{

    /**
     * Repeat modes whose numeric value differs from their declaration position: CLAMP gives 0, but
     * CYCLE, second, gives 2 and WRAP, third, gives 1. Code needing the number must use getValue()
     * rather than ordinal().
     */
    private enum RepType
    {
        CLAMP(0),
        CYCLE(2),
        WRAP(1);
        final int VAL;

        RepType(int val) {
            VAL = val;
        }

        public int getValue() {
            return VAL;
        }
    }

    //GUI COMPONENTS
    private final JLabel TEXTURE_IMAGE_LABEL = new JLabel();
    private final BooleanEditor CAMERA_FACING = BooleanEditor.newInstance();
    private final BooleanEditor CONTROL_FLOW = BooleanEditor.newInstance();
    private final Vector3fEditor EMISSION_DIRECTION = Vector3fEditor.newInstance(0F, null, null, 1F);
    private final TransformEditor EMITTER_TRANSFORM = TransformEditor.newInstance();
    /**
     * Options follow the order of ParticleSystem.EmitType.values(), which is that enum's
     * declaration order.
     */
    private final EnumEditor<ParticleSystem.EmitType> EMIT_TYPE = EnumEditor.newInstance(ParticleSystem.EmitType.values());
    private final ColorRGBAEditor END_COLOR = ColorRGBAEditor.newInstance();
    private final FloatEditor END_MASS = FloatEditor.newInstance(1F, 0F, null, 1F);
    private final FloatEditor END_SIZE = FloatEditor.newInstance(1F, 0F, null, 1F);
    private final FloatEditor END_SPIN = FloatEditor.newInstance(1F, null, null, 1F);
    private final FloatEditor INITIALI_VELOCITY = FloatEditor.newInstance(1F, null, null, 1F);
    private final Vector3fEditor INV_SCALE = Vector3fEditor.newInstance(1F, null, null, 1F);
    private final AngleEditor MAXIMUM_ANGLE = AngleEditor.newInstance();
    private final FloatEditor MAXIMUM_LIFE_TIME = FloatEditor.newInstance(0F, 0F, null, 10F);
    private final AngleEditor MINIMUM_ANGLE = AngleEditor.newInstance();
    private final FloatEditor MINIMUM_LIFE_TIME = FloatEditor.newInstance(0F, 0F, null, 10F);
    private final IntegerEditor NUM_PARTICLES = IntegerEditor.newInstance();
    private final Vector3fEditor ORIGIN_OFFSET = Vector3fEditor.newInstance(0F, null, null, 1F);
    private final FloatEditor PARTICLE_MASS = FloatEditor.newInstance(1F, 0F, null, 1F);
    private final AngleEditor PARTICLE_ORIENTATION = AngleEditor.newInstance();
    private final BooleanEditor PARTICLES_IN_WORLD_COORDS = BooleanEditor.newInstance();
    private final FloatEditor PARTICLE_SPIN_SPEED = FloatEditor.newInstance(0F, 0F, null, 1F);
    private final IntegerEditor RELEASE_RATE = IntegerEditor.newInstance();
    private final FloatEditor RELEASE_VARIANCE = FloatEditor.newInstance(0F, 0F, null, 1F);
    /**
     * Offers CLAMP, CYCLE, WRAP in that order, taken from RepType.values().
     */
    private final EnumEditor<RepType> REPEAT_TYPE = EnumEditor.newInstance(RepType.values());
    private final BooleanEditor ROTATE_WITH_SCENE = BooleanEditor.newInstance();
    private final FloatEditor SPEED = FloatEditor.newInstance(1F, 0F, null, 1F);
    private final ColorRGBAEditor START_COLOR = ColorRGBAEditor.newInstance();
    private final FloatEditor START_MASS = FloatEditor.newInstance(1F, 0F, null, 1F);
    private final FloatEditor START_SPIN = FloatEditor.newInstance(0F, null, null, 1F);
    private final Vector3fEditor WORLD_EMIT = Vector3fEditor.newInstance(0F, null, null, 1F);
    private final IntegerEditor WARMUP = IntegerEditor.newInstance();

    /**
     * Holds every editor field above, 31 in all, but not TEXTURE_IMAGE_LABEL. It must stay
     * declared after the editors: field initializers run top to bottom, so moving it earlier would
     * store nulls. Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException, while set is allowed.
     */
    private final List<Editor> EDITORS = Arrays.asList(new Editor[] {CAMERA_FACING, CONTROL_FLOW, EMISSION_DIRECTION, EMITTER_TRANSFORM,
            EMIT_TYPE, END_COLOR, END_MASS, END_SIZE, END_SPIN, INITIALI_VELOCITY, INV_SCALE, MAXIMUM_ANGLE, MAXIMUM_LIFE_TIME,
            MINIMUM_ANGLE, MINIMUM_LIFE_TIME, NUM_PARTICLES, ORIGIN_OFFSET, PARTICLES_IN_WORLD_COORDS, PARTICLE_MASS, PARTICLE_ORIENTATION,
            PARTICLE_SPIN_SPEED, RELEASE_RATE, RELEASE_VARIANCE, REPEAT_TYPE, ROTATE_WITH_SCENE, SPEED, START_COLOR, START_MASS, START_SPIN,
            WARMUP, WORLD_EMIT});
}
