/*
 * Particle driven by a property chain. Each update passes the elapsed time to the root property,
 * which propagates it through its listeners. Liveness is read from the life property, or taken as
 * always alive when none is set.
 */
package com.ralnevel.sdk.materials.algorithm;

import java.util.ArrayList;

public class PropertyParticle implements IParticle {
    protected Property.LifeProperty mLifeProperty;
    protected Property mOuterProperty;
    protected Property mRootProperty;
    protected ArrayList<Property> mProperties = new ArrayList<Property>();

    public PropertyParticle() {
        super();
    }

    public void setRootProperty(Property rootProperty) {
        this.mRootProperty = rootProperty;
    }

    public void setOuterProperty(Property outerProperty) {
        this.mOuterProperty = outerProperty;
    }

    public void setLifeProperty(Property.LifeProperty lifeProperty) {
        this.mLifeProperty = lifeProperty;
    }

    @Override
    public void update(float timePassed) {
        mRootProperty.onTime(timePassed);
    }

    @Override
    public boolean isAlive() {
        return mLifeProperty == null ? true : mLifeProperty.isAlive();
    }

    @Override
    public void destroy() {
    }

}
