/*
 * Rotates a view about the vertical axis from one angle to another while moving it along Z. An
 * android.graphics.Camera builds each frame's matrix around a fixed center.
 */
package com.calbedor.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转的3D动画，用于图片与评论视图之间的切换
 */
public class Rotate3dAnimation extends Animation {
	private final float m_fFromDegrees;
	private final float m_fToDegrees;
	private final float m_fCenterX;
	private final float m_fCenterY;
	//翻转过程中沿Z轴推远的最大距离
	private final float m_fDepthZ;
	//true：Z轴距离由0增加到m_fDepthZ；false：由m_fDepthZ减少到0
	private final boolean m_bReverse;
	private Camera m_oCamera;

	public Rotate3dAnimation(float _fromDegrees, float _toDegrees, float _centerX,
			float _centerY, float _depthZ, boolean _reverse) {
		m_fFromDegrees = _fromDegrees;
		m_fToDegrees = _toDegrees;
		m_fCenterX = _centerX;
		m_fCenterY = _centerY;
		m_fDepthZ = _depthZ;
		m_bReverse = _reverse;
	}

	@Override
	public void initialize(int _width, int _height, int _parentWidth, int _parentHeight) {
		super.initialize(_width, _height, _parentWidth, _parentHeight);
		// The Camera is created here because the framework calls initialize before applying any
		// frames.
		m_oCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float _interpolatedTime, Transformation _t) {
		// Both values are linear in the interpolated time: from 0 to 90 degrees at t = 0.5 gives
		// 45, and with a depth of 300 the Z value there is 150 in either direction.
		float fDegrees = m_fFromDegrees + (m_fToDegrees - m_fFromDegrees) * _interpolatedTime;
		float fZ = m_bReverse ? m_fDepthZ * _interpolatedTime : m_fDepthZ * (1.0f - _interpolatedTime);
		Matrix matrix = _t.getMatrix();
		// save and restore keep each frame's translate and rotate from piling up on the Camera.
		m_oCamera.save();
		m_oCamera.translate(0.0f, 0.0f, fZ);
		m_oCamera.rotateY(fDegrees);
		m_oCamera.getMatrix(matrix);
		m_oCamera.restore();
		//以(m_fCenterX, m_fCenterY)为中心翻转
		matrix.preTranslate(-m_fCenterX, -m_fCenterY);
		matrix.postTranslate(m_fCenterX, m_fCenterY);
	}
}
