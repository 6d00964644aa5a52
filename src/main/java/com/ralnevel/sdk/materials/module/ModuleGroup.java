/*
 * Groups child modules and passes alpha and matrix changes down to them. Each alpha child receives
 * the product of the factor given by the parent and the group's own alpha; for example, 0.5 and
 * 0.8 give children 0.4. Unless the group is independent, matrix children receive the group's
 * matrix combined with the parent's matrix; when independent, they receive the group's matrix
 * alone. While matrix sharing is on, only the first matrix child keeps its matrix enabled.
 * Children are added with their current state applied, and onUpload forwards to every child in the
 * order they were added.
 */
package com.ralnevel.sdk.materials.module;

import com.ralnevel.sdk.core.IModule;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.util.BSMatrix;

import java.util.ArrayList;

public class ModuleGroup implements IAlphaModule<BaseShader>, IMatrixModule<BaseShader> {
	/**
	 * Last factor given by the parent through multiplyAlpha, kept so later setAlpha calls and new
	 * children still include it.
	 */
	private float mMultiplyAlpha = 1.0f;
	private float mAlpha = 1.0f;
	/**
	 * When true, parent factors are stored but not forwarded, and children get only mMatrix.
	 */
	private boolean mIndependent = false;
	private boolean mEnableMatrix = true;
	/**
	 * Read only when children are added or re-enabled, so changing it does not affect children
	 * already enabled.
	 */
	private boolean mShareMatrix = false;
	private BSMatrix mMutiplyMatrix = BSMatrix.create();
	private BSMatrix mMatrix = BSMatrix.create();
	private ArrayList<IModule> mSubModules = new ArrayList<IModule>();
	/**
	 * Subsets of mSubModules by interface, so one child can sit in up to three lists.
	 */
	private ArrayList<IAlphaModule> mSubAlphaModules = new ArrayList<IAlphaModule>();
	private ArrayList<IMatrixModule> mSubMatrixModules = new ArrayList<IMatrixModule>();
	
	public void addSubModule(IModule subModule){
		mSubModules.add(subModule);
		// A child added late gets the current alpha product at once, not at the next setAlpha.
		if (subModule instanceof IAlphaModule) {
			mSubAlphaModules.add((IAlphaModule)subModule);
			((IAlphaModule)subModule).multiplyAlpha(mMultiplyAlpha*mAlpha);
		}
		if (subModule instanceof IMatrixModule) {
			this.addAndSetChildMatrix((IMatrixModule)subModule);
		}
	}
	public void removeSubModule(IModule subModule){
		mSubModules.remove(subModule);
		// Removing from a list that lacks the child leaves it unchanged, so all three removes are
		// done for every child.
		mSubAlphaModules.remove(subModule);
		mSubMatrixModules.remove(subModule);
		if (subModule instanceof IMatrixModule) {
			// If the removed child was first, a child disabled by sharing may now be first, so it
			// is re-enabled.
			this.resetFirstChild();
		}
	}
	
	//Alphas
	public void setAlpha(float alpha) {
		mAlpha = alpha;
		// Forwards even when independent, using the parent factor stored last.
		for (IAlphaModule module : mSubAlphaModules) {
			module.multiplyAlpha(mMultiplyAlpha*mAlpha);
		}
	}
	
	public float getAlpha() {return mAlpha;}
	
	public void multiplyAlpha(float alpha) {
		mMultiplyAlpha = alpha;
		if (mIndependent == false) {
			for (IAlphaModule module : mSubAlphaModules) {
				module.multiplyAlpha(mMultiplyAlpha * mAlpha);
			}
		}
	}
	
	//Matrix
	public void setMatrix(BSMatrix matrix) {
		mMatrix = matrix;
		this.uploadChildrenMatrix();
	}
	public void multiplyMatrix(BSMatrix matrix) {
		mMutiplyMatrix = matrix;
		this.uploadChildrenMatrix();
	}
	public void enableMatrix(boolean willEnable) {
		mEnableMatrix = willEnable;
		this.updateChildEnableMatrixState();
	}
	public boolean matrixEnabled() {return mEnableMatrix;}
	public void shareMatrixInChild(boolean willShare) {mShareMatrix = willShare;}
	public void matrixIndependentFromParent(boolean willEnable) {mIndependent = willEnable;}
	
	private void uploadChildrenMatrix(){
		// Sends to every matrix child, whether or not that child's own matrix is enabled.
		if (mEnableMatrix == true){
			if (mIndependent == true){
				for (IMatrixModule module : mSubMatrixModules) {
					module.multiplyMatrix(mMatrix);
				}
			}else{
				for (IMatrixModule module : mSubMatrixModules) {
					module.multiplyMatrix(mMatrix.copyAndMultiply(mMutiplyMatrix));
				}
			}
		}
	}
	
	private void addAndSetChildMatrix(IMatrixModule mChild) {
		mSubMatrixModules.add(mChild);
		if (mEnableMatrix == true){
			// With sharing on and three children, the first is enabled and the second and third
			// are disabled.
			if (mSubMatrixModules.size() == 1)
				mChild.enableMatrix(true);
			else
				mChild.enableMatrix(mShareMatrix == true ? false : true);
			
			// Checks the child's answer rather than the value just passed in.
			if (mChild.matrixEnabled() == true) {
				if (mIndependent == true){
					mChild.multiplyMatrix(mMatrix);
				}else{
					mChild.multiplyMatrix(mMatrix.copyAndMultiply(mMutiplyMatrix));
				}
			}
		}
	}
	
	private void updateChildEnableMatrixState() {
		for (IMatrixModule module : mSubMatrixModules) {
			// Every child is set first and the first child is then re-enabled, so with sharing on
			// only the first stays enabled.
			module.enableMatrix(mShareMatrix == true ? false : true);
		}
		this.resetFirstChild();
	}
	
	/**
	 * While the group's matrix is on, keeps the first matrix child enabled, and gives a re-enabled
	 * child the current combined matrix.
	 */
	private void resetFirstChild() {
		if (mEnableMatrix == true && mSubMatrixModules.size() > 0) {
			IMatrixModule firstChild = mSubMatrixModules.get(0);
			if (firstChild.matrixEnabled() == false){
				firstChild.enableMatrix(true);
				if (mIndependent == true){
					firstChild.multiplyMatrix(mMatrix);
				}else{
					firstChild.multiplyMatrix(mMatrix.copyAndMultiply(mMutiplyMatrix));
				}
			}
		}
	}
	
	public BSMatrix getMatrix() {return mMatrix;}
	
	//common
	public void onUpload() {
		for (IModule child : mSubModules) {
			((IModule)child).onUpload();
		}
	}
}
