package com.tgame.model; public class Caption {}
