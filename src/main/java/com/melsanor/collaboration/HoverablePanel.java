package com.melsanor.collaboration;

/** The owner type AcceptAllFilter is made with; no present class makes either. */
class HoverablePanel
{
}
